package net.talveren.gson;

/**
 * 自动生成的id，不用修改
 */
public final class R
{
    public static final class layout
    {
        public static final int main = 0x7f030038;
    }
    
    public static final class string
    {
        public static final int hello = 0x7f070000;
        public static final int app_name = 0x7f070001;
    }
}

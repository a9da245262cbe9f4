/*
 * Holds one external friend entry and the numeric codes for its three source kinds. Only type has
 * a setter; the other fields are filled when Gson builds the response arrays in
 * ExternalUsersRequest. type is then stamped through setType, because it depends on which array
 * the entry arrived in, not on the entry itself.
 */
package net.talveren.asdk.core.externalsocialgraph;

public class ExternalFriend
{
    /**
     * Source kind codes. isValidType accepts exactly these three values, so a value such as 3 or
     * -1 is rejected.
     */
    public static final int GREE_USER = 0;
    public static final int ADDRESS_BOOK = 1;
    public static final int FACEBOOK_USER = 2;
    
    /*
     * 有効なタイプ種別チェック
     */
    public static boolean isValidType(int type)
    {
        return ((type == GREE_USER) || (type == ADDRESS_BOOK) || (type == FACEBOOK_USER)) ? 
                true : false;
    }
    
    /**
     * Gson maps JSON keys to these fields by name, so renaming a field changes which key it reads.
     */
    private String user_id;
    private int type;
    private String displayName;
    private String firstName;
    private String lastName;
    private String birthday;
    private String region;
    private String email;
    private String tel;
    private String facebook_id;

    public String getBirthday()
    {
        return birthday;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getEmail()
    {
        return email;
    }

    public String getFacebook_id()
    {
        return facebook_id;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getRegion()
    {
        return region;
    }

    public String getTel()
    {
        return tel;
    }

    public int getType()
    {
        return type;
    }
    
    public String getUser_id()
    {
        return user_id;
    }
    
    /**
     * Overwrites the type with the kind of list the entry was delivered in.
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Prints one field per line. A field that was never filled prints as null.
     */
    @Override
    public String toString()
    {
        return new StringBuilder().append("ExternalFriend: ").append(user_id)
                .append("\n type: ").append(type)
                .append("\n displayName: ").append(displayName)
                .append("\n firstName: ").append(firstName)
                .append("\n lastName: ").append(lastName)
                .append("\n birthday: ").append(birthday)
                .append("\n region: ").append(region)
                .append("\n facebook_id: ").append(facebook_id)
                .append("\n tel: ").append(tel)
                .append("\n email: ").append(email)
                .toString();
    }
}

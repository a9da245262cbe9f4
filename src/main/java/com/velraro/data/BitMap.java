/*
 * Keeps a zeroed byte array addressed two ways: setBit and getBit treat pos as a 16-bit slot
 * spanning bytes 2*pos and 2*pos+1, while setByte, testBit and setBitInRow address one byte. Bit
 * numbers count from the most significant bit.
 */
package com.velraro.data;

public class BitMap {
	
	byte [] data;
	int size;

	public BitMap(int size) {
		data = new byte[size]; // 16 bits slots
		for(int i=0; i < size; i++) data[i] = (byte)0;
		this.size = size;
	}
	
	public void setByte(int pos, byte val) {
		if(pos < size) {
			data[pos] = val;
		}
	}
	
	public void setBit(int pos, int bit) {		
		if(bit < 8) {
			// Bit 3 of slot 2 ORs 0x10 into byte 4, and bit 10 of the same slot ORs 1<<5 into byte
			// 5.
			data[pos*2] = (byte) (data[pos*2] | (1 << (8 - bit - 1)));
		}else{
			data[pos*2+1] = (byte) (data[pos*2+1] | (1 << (16 - bit - 1)));
		}
	}
	
	public byte [] getData() {
		return data;
	}
	
	public void clear() {
		for(int i=0; i < data.length; i++) {
			data[i] = 0;
		}
	}
	
	public boolean getBit(int pos, int bit) {
		byte value = 0;
		if(bit < 8) {
			value = (byte) (data[pos*2] & (1 << (8 - bit - 1)));
		}else{
			value = (byte) (data[pos*2 + 1] & (1 << (16 - bit - 1)));
		}
		return value != 0;
	}
	
	public boolean testBit(int pos, int bit) {
			byte value = 0;
			value = (byte) (data[pos] & (1 << (8 - bit - 1)));
			return value != 0;		
	}
	
	public void setBitInRow(int pos, int bit) {		
		data[pos] = (byte) (data[pos] | (1 << (8 - bit - 1)));
	}
	
}

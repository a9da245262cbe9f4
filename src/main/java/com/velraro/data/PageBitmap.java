/*
 * Marks rows, slots, cells and marks in a BitMap sized with 34. Each row's bit 0 is its row flag,
 * so slot n sits at bit n+1. Cells and marks use fixed offsets 10 and 22 plus four per row, adding
 * the column divided by 8 twice and using the remainder as the bit: row 1, column 9 gives index
 * 16, bit 1 for a cell.
 */
package com.velraro.data;

public class PageBitmap extends BitMap {

	public PageBitmap() {
		super(34);
	}

	public void setRow(int rowIndex) {
		this.setBit(rowIndex, 0);
	}

	public boolean isRowFree(int rowIndex) {
		return !this.getBit(rowIndex, 0);
	}

	public void setSlot(int rowIndex, int slotIndex) {
		this.setBit(rowIndex, slotIndex + 1);
	}

	public boolean isSlotFree(int rowIndex, int slotIndex) {
		return !this.getBit(rowIndex, slotIndex + 1);
	}

	public boolean isCellSet(int rowIndex, int columnIndex) {		
		return this.testBit(10 + (rowIndex * 4) + (columnIndex / 8) + (columnIndex / 8), columnIndex % 8);
	}
	
	public void setCell(int rowIndex, int columnIndex) {
		this.setBitInRow(10 + (rowIndex * 4) + (columnIndex / 8) + (columnIndex / 8), columnIndex % 8);
	}
	
	public boolean isMarkSet(int rowIndex, int columnIndex) {
		return this.testBit(22 + (rowIndex * 4) + (columnIndex / 8) + (columnIndex / 8), columnIndex % 8);		
	}

	public void setMark(int rowIndex, int columnIndex) {
		this.setBitInRow(22 + (rowIndex * 4) + (columnIndex / 8) + (columnIndex / 8), columnIndex % 8);
	}
	
}

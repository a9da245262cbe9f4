/*
 * Holds one page of a list-style API result: the rows, where the page sits (number, size, first
 * and last index), the overall count and a continuation token. It also inherits the result code
 * and service from ApiRequest. Each field stays -1 or null until its setter runs.
 */
package com.store.payment;

import java.util.ArrayList;
import java.util.HashMap;

final class ListResponse extends ApiRequest {

    /**
     * Each map is one row keyed by field name, and getItems hands back this same list rather than
     * a copy.
     */
    protected ArrayList<HashMap<String, String>> items = null;
    protected int pageNumber = -1;
    protected int pageSize = -1;
    protected int totalCount = -1;
    protected int firstIndex = -1;
    protected int lastIndex = -1;
    protected String nextToken = null;

    void setItems(ArrayList<HashMap<String, String>> items) {
        this.items = items;
    }

    void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }

    void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    ArrayList<HashMap<String, String>> getItems() {
        return items;
    }

    void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    int getFirstIndex() {
        return firstIndex;
    }

    void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    int getLastIndex() {
        return lastIndex;
    }

    void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    String getNextToken() {
        return nextToken;
    }

    void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

}

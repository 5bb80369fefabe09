/*
 * Holds a query filter that Gson turns into JSON: include and exclude filters, a limit array and
 * order settings. The static add...Param helpers each build a two-element array of the lowercased
 * operator name and its value, the shape Include.setKeywords expects before toJsonString is
 * called.
 */
package com.velvovik.library.data;

import com.google.gson.Gson;

public class Condition {

    /**
     * Filters an entry must match; Gson writes them as {"keywords":[operator, value]}.
     */
    public static class Include {
        private Object[] keywords;

        public void setKeywords(Object[] keywords) {
            this.keywords = keywords;
        }
    }

    /**
     * Filters an entry must not match. No caller sets any yet.
     */
    public static class Exclude {
    }

    /**
     * Field to order by. No caller sets one, so no value is known.
     */
    public enum OrderMethod {
    }

    /**
     * Direction of the order. No caller sets one, so no value is known.
     */
    public enum OrderType {
    }

    private Exclude exclude;
    private Include include;
    /**
     * Sent as a plain JSON array of ints; when null it is left out of the output.
     */
    private int[] limit;
    private OrderMethod orderMethod;
    private OrderType orderType;

    /**
     * The Object[] argument selects the array overload of convert, so the bounds stay nested as
     * one value: [operator, [lo, hi]]. The return type is Object although the value built is an
     * Object[].
     */
    public static Object addBetweenParam(Object[] objArray) {
        return convert(FilterOperator.BETWEEN, objArray);
    }

    public static Object[] addEqParam(Object obj) {
        return convert(FilterOperator.EQ, obj);
    }

    public static Object[] addGtParam(Object obj) {
        return convert(FilterOperator.GT, obj);
    }

    /**
     * Like addBetweenParam, keeps the list as one nested value: [operator, [a, b, c]].
     */
    public static Object[] addInParam(Object[] objArray) {
        return convert(FilterOperator.IN, objArray);
    }

    public static Object[] addItParam(Object obj) {
        return convert(FilterOperator.IT, obj);
    }

    public static Object[] addLikeParam(Object obj) {
        return convert(FilterOperator.LIKE, obj);
    }

    public static Object[] addPrefixParam(Object obj) {
        return convert(FilterOperator.PREFIX, obj);
    }

    public static Object[] addTextParam(Object obj) {
        return convert(FilterOperator.TEXT, obj);
    }

    /**
     * The operator name is its toString() lowercased, so a constant printing as "EQ" with obj 5
     * yields ["eq", 5]; every case builds the same two-element shape.
     */
    private static Object[] convert(FilterOperator filterOperator, Object obj) {
        Object[] objc = null;
        switch (filterOperator) {
            case TEXT:
            case PREFIX:
            case LIKE:
                objc = new Object[] { filterOperator.toString().toLowerCase(), obj };
                break;
            default:
                objc = new Object[] { filterOperator.toString().toLowerCase(), obj };
                break;
        }

        return objc;
    }

    private static Object[] convert(FilterOperator filterOperator, Object[] objArray) {
        return new Object[] { filterOperator.toString().toLowerCase(), objArray };
    }

    public Exclude getExclude() {
        return exclude;
    }

    public Include getInclude() {
        return include;
    }

    public int[] getLimit() {
        return limit;
    }

    public OrderMethod getOrderMethod() {
        return orderMethod;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setExclude(Exclude exclude) {
        this.exclude = exclude;
    }

    public void setInclude(Include include) {
        this.include = include;
    }

    public void setLimit(int[] limit) {
        this.limit = limit;
    }

    public void setOrderMethod(OrderMethod orderMethod) {
        this.orderMethod = orderMethod;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * Gson writes the five instance fields by name and, by default, omits those that are null, so
     * an unset exclude or order does not appear.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

}

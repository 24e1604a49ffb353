package com.telririx.doclib.bean;

/**
 * A template category.
 */
public class CategoryBean {
    private long id;
    private String name;
}

/*
 * Plain holder of one change's three values, with data typed by T; with no accessors, its private
 * fields are reachable only through reflection.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

/**
 * One change inside a revision: the action (create, update, delete), the category it applies to
 * and its data. RevisionController reads the same keys from the raw JSON.
 */
public class Changeset<T> {

    private String action;
    private String category;
    private T data;
}

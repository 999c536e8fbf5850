/*
 * Plain mutable holder whose fields both start at 0 until a caller sets them.
 */
package com.ralnevan.android.social;

/**
 * Which page of a list to fetch. A start of 0 means unset.
 */
public class PagingOption {
    public int start;
    public int count;
}

package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's address of a fix: its text.
 */
public class Address {

    public final String address;

    Address(String address) {
        this.address = address;
    }
}

/*
 * Runs just the data client's directory scan on a new thread.
 */
package com.dallatro.bus.client;

/**
 * 本地网络客户端
 */
public class NetClient
{
    public static void main(String[] args)
    {
        new Thread(new DataClient()).start();
    }
}

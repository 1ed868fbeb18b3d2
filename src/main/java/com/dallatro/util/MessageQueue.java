/*
 * Holds one shared bounded queue of at most 10 strings: put blocks while it is full and take
 * blocks while it is empty, so producers and consumers pace each other.
 */
package com.dallatro.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MessageQueue {
	private static MessageQueue mg=new MessageQueue(10);
	
	private BlockingQueue<String> queue;
	
	public static synchronized MessageQueue instance(){
		if(mg!=null){
			return mg;
		}
		mg=new MessageQueue(10);
		return mg;
	}
	
	private MessageQueue(int capacity){
		queue=new ArrayBlockingQueue<String>(capacity);
	}
	public void put(String msg) throws InterruptedException{
		queue.put(msg);
	}
	public String take() throws InterruptedException{
		return queue.take();
	}
	/**
	 * Scans the elements currently waiting, letting a caller check whether a message is already
	 * queued.
	 */
	public boolean contains(String msg){
		return queue.contains(msg);
	}
}

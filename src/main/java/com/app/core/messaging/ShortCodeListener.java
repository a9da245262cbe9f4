/*
 * Receives the string values of an FBFTR server message from MessagingFacade.
 */
package com.app.core.messaging;

public interface ShortCodeListener
{
 public abstract void onArgs(String[] args);	
}

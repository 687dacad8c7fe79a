/*
 * Holds the base address that the HTTP requests are built from.
 */
package com.torbelor.njmotecpark.http.server;

/**
 * 服务器地址.
 */
public class Server {

	public static final String BASE_URL = "http://api.park.example/NjMOTECPark_Mobile/";

}

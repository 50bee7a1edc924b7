package cn.torrofen.actapp.tools;

/**
 * The server's base address, without a trailing slash. It points at this machine, where the
 * server's replacement (stubs/server) listens.
 */
public class My_url {
	public static final String CESHI_URL = "http://127.0.0.1:18080";
}

/*
 * Request sent as a method name plus a Parameter holding the app id, an optional action and
 * product ids. Instances come only from the static factories.
 */
package com.soltelix.sm.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	public final String method;
	public final Parameter param;
	
	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}
	
	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}
	
	public static class Parameter {
		public final String appid;
		public final List<String> product_id = new ArrayList<String>();
		public final String action; 
		
		private Parameter(String appid, String action, String... pids) {
			this.appid = appid;
			this.action = action;
			// A null id array leaves product_id empty; otherwise ids are appended in order.
			if (pids != null) {
				for (String pid : pids) {
					product_id.add(pid);
				}
			}
		}
		
		private Parameter(String appid, String... pids){
			this.appid = appid;
			this.action = null;
			if (pids != null) {
				for (String pid : pids) {
					product_id.add(pid);
				}
			}
		}
		
		public static Parameter makeParam(String appid, String... pids) {
			return new Parameter(appid, pids);
		}
		
		/**
		 * This overload takes a real String[]. So makeParam("app", "x", "y") picks the varargs
		 * overload, making "x" and "y" both product ids with a null action.
		 */
		public static Parameter makeParam(String appid, String action, String[] pids) {
			return new Parameter(appid, action, pids);
		}
	}
}

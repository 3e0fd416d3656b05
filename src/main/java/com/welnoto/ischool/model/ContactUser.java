/*
 * Pairs a User with the initial of its name; SelectListUser wraps a list of users as one
 * Serializable object.
 */
package com.welnoto.ischool.model;

import java.io.Serializable;
import java.util.List;

public class ContactUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public User user;
	// 首字母
	public String username_initial;
	
	
	
	public static class SelectListUser implements Serializable {

		private static final long serialVersionUID = 3482950341664385104L;

		public List<User> users;

	}
}

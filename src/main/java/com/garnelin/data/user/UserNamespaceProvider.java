/*
 * Supplies the storage namespace for users, taken either from a user's anonymous flag or from an
 * explicit login state, and formatted by UserManager.getNameSpaceString with no organization part.
 */
package com.garnelin.data.user;

import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.util.Constants;

public class UserNamespaceProvider implements NameSpaceProvider {

	private User user;
	private String userLoginState;
	
	public UserNamespaceProvider(User user) {
		this.user = user;

	}
	
	public UserNamespaceProvider(String userLoginState) {
		this.userLoginState = userLoginState;
	}

	@Override
	public String getNameSpace() {
		String nameSpace = null;
		// A user given to the constructor takes precedence over any login state.
		if (user != null) {
			String userloginState = Constants.USER_ANONYMOUS;
			if (!user.isAnonymousUser()) {
				userloginState = Constants.USER_KNOWN;
			}
			nameSpace = UserManager.getNameSpaceString(userloginState, null); 
			return nameSpace;
		}else{
			nameSpace = UserManager.getNameSpaceString(userLoginState, null);
			return nameSpace;
		}
		
	}
	

}

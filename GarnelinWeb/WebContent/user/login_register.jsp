<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<!DOCTYPE html>
<html>
<head><title>GarneLin - Sign in or register</title></head>
<body>
<%
	Map<String, String> errorMap = (Map<String, String>) request.getAttribute("errorMap");
	if (errorMap != null) {
		for (String message : errorMap.values()) {
%>
	<p class="error"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(message) %></p>
<%
		}
	}
%>
	<h2>Sign in</h2>
	<form method="post" action="/user?action=login2">
		<input type="text" name="login" placeholder="Email">
		<input type="password" name="password" placeholder="Password">
		<input type="submit" value="Sign in">
	</form>
	<h2>Register</h2>
	<form method="post" action="/user?action=register">
		<input type="text" name="firstName" placeholder="First name">
		<input type="text" name="lastName" placeholder="Last name">
		<input type="text" name="email" placeholder="Email">
		<input type="password" name="password" placeholder="Password">
		<input type="text" name="company" placeholder="Company">
		<input type="submit" value="Register">
	</form>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>GarneLin - Session expired</title></head>
<body>
	<p>Your session has expired.</p>
	<p><a href="/user/login_register.jsp">Sign in again</a></p>
</body>
</html>

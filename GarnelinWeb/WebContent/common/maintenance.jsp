<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>GarneLin - Maintenance</title></head>
<body>
	<p>GarneLin is down for maintenance. Please try again later.</p>
</body>
</html>

// Sets the language cookie named by the cookieName parameter, as CookieUtils.setCookie does, and goes to the url parameter.
function chooseLanguage(code) {
	var params = new URLSearchParams(window.location.search);
	document.cookie = params.get("cookieName") + "=" + code + "; path=/; max-age=31536000";
	window.location.href = params.get("url");
	return false;
}

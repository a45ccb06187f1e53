/* Reward-site login, read whole by RewardEditActivity and run by web as a javascript: URL with
   startScript(username, password, site, third) appended. So: block comments only, every statement
   ends with a semicolon, and startScript returns nothing (a returned value would replace the page). */
function startScript(username, password, site, third) {
	var pass = document.querySelector('input[type=password]');
	if (!pass) { return; }
	var form = pass.form || document;
	var texts = form.querySelectorAll('input[type=text], input[type=email], input[type=tel], input:not([type])');
	var before = [];
	var after = [];
	for (var i = 0; i < texts.length; i++) {
		if (texts[i].compareDocumentPosition(pass) & Node.DOCUMENT_POSITION_FOLLOWING) {
			before.push(texts[i]);
		} else {
			after.push(texts[i]);
		}
	}
	/* the user name is the text field just above the password; a third field is the one above
	   that, or else the first one below the password */
	var user = before.length > 0 ? before[before.length - 1] : after.shift();
	var extra = before.length > 1 ? before[before.length - 2] : after[0];
	if (user) { user.value = username; }
	pass.value = password;
	if (third && extra) { extra.value = third; }
	var submit = form.querySelector('input[type=submit], button[type=submit], button:not([type])');
	if (submit) { submit.click(); } else if (pass.form) { pass.form.submit(); }
}

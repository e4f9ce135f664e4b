define(function () {
	return { hello: function (name) { return 'Hello, ' + name; } };
});

package org.synebex.advert;

final class Preconditions {

	static void checkArgument(boolean condition) {
		com.google.gson.internal.$Gson$Preconditions.checkArgument(condition);
	}
}

// Stand-in for the AppBrain SDK's banner listener, under the obfuscated name the app uses
// (com.appbrain.x): a(boolean) reports whether an ad was received, a() a click.
package com.appbrain;

public interface x {

	void a(boolean adReceived);

	void a();
}

// Stand-in for the AppBrain SDK's interstitial listener, under the obfuscated name the app uses
// (com.appbrain.z): a() presented, a(boolean clicked) dismissed, b() left the application.
package com.appbrain;

public interface z {

	void a();

	void a(boolean clicked);

	void b();
}

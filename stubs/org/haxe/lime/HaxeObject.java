/*
 * Stand-in for Lime's HaxeObject, the handle through which Java calls back into a Haxe object.
 * On a device Lime forwards call() to the Haxe runtime; here the host that plays the Haxe side
 * (the start example, the tests) hands in its own implementation.
 */
package org.haxe.lime;

public interface HaxeObject {

	Object call(String function, Object[] args);

}

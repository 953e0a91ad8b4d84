// Part of the shop-server stand-in (stubs/server), not the app: one DoCommand command or dedicated URL.
package shopserver;

/**
 * What run returns goes out in the XML envelope: a Map, List or Gson JsonElement as JSON through Gson,
 * a String as JSON text unchanged, null as "". An exception becomes {"success":false,"message":...}.
 */
@FunctionalInterface
public interface Command {
	Object run(Req r) throws Exception;
}

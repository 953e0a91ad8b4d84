// Part of the shop-server stand-in (stubs/server), not the app: the start path (version check, splash pictures, auto-login, share link).
package shopserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class StartCommands {
	private StartCommands() {
	}

	static void register() {
		// sInput "1". AppCheckVersion (success, Version, Description) and AppEntity (AndroidDownload, AndroidVersion) in one object.
		ShopServer.url("Service/CheckVersion", r -> {
			Map<String, Object> s = r.db.settings();
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("success", true);
			m.put("Version", Db.s(s, "Version"));
			m.put("Description", Db.s(s, "Description"));
			m.put("AndroidVersion", Db.s(s, "Version"));
			m.put("AndroidDownload", r.url("apk/KekeShoes.apk"));
			return m;
		});
		// sInput {}. Top-level keys; iAppPicChangeSec 0 skips the splash; pictures joined with "|".
		ShopServer.command("Settings_GetAppStart", r -> {
			Map<String, Object> s = r.db.settings();
			StringBuilder pics = new StringBuilder();
			for (String p : Db.s(s, "sAppStartPic").split("\\|")) {
				if (!p.trim().isEmpty()) {
					pics.append(pics.length() == 0 ? "" : "|").append(r.url(p.trim()));
				}
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("dUpdateTime", Db.s(s, "dUpdateTime"));
			m.put("iAppPicChangeSec", Db.i(s, "iAppPicChangeSec"));
			m.put("sAppStartPic", pics.toString());
			return m;
		});
		// sInput {ID:"<id>"} (unquoted key): the stored client, for the auto-login.
		ShopServer.command("SafetyCenter_Get", r -> {
			Map<String, Object> u = r.db.find("users", "ID", r.s("ID"));
			return u == null || Db.b(u, "bIsDeleted") ? Req.fail("用户不存在") : Req.item(u);
		});
		// sInput {"iClientID":"<id>"}: the client's invitation link.
		ShopServer.url("Service/GetShare", r -> {
			String id = r.s("iClientID");
			if (r.db.find("users", "ID", id) == null) {
				return Req.fail("用户不存在");
			}
			Map<String, Object> m = Req.ok("获取分享地址成功");
			m.put("sShareUrl", r.url("Mobile/Goods/Share?iClientID=" + id.trim()));
			return m;
		});
	}
}

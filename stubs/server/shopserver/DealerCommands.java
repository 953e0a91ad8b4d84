// Part of the shop-server stand-in (stubs/server), not the app: the dealer's and supermarket seller's own settings.
package shopserver;

import java.util.Map;

final class DealerCommands {
	private DealerCommands() {
	}

	static void register() {
		// {"sTypeName":"修改用户基本信息","sHeadImg","ID"}: the new avatar URL (blank keeps the old one).
		ShopServer.command("Client_UpdateOtherSetting", r -> {
			Map<String, Object> u = r.db.find("users", "ID", r.s("ID"));
			if (u == null || Db.b(u, "bIsDeleted")) {
				return Req.fail("用户不存在");
			}
			String img = r.s("sHeadImg") == null ? "" : r.s("sHeadImg").trim();
			if (!img.isEmpty()) {
				u.put("sHeadImg", img);
			}
			return Req.ok("修改成功");
		});
	}
}

// Part of the shop-server stand-in (stubs/server), not the app: the shop's goods categories and customer-service list.
package shopserver;

import static shopserver.CommerceCommands.live;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopCommands {
	private ShopCommands() {
	}

	static void register() {
		// sInput "". GoodClass rows not deleted, parents first, by iOrder; hasChild from the table itself.
		ShopServer.command("GoodsCategories_GetAllList", r -> {
			List<Map<String, Object>> all = r.db.table("categories");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : live(all)) {
				Map<String, Object> row = new LinkedHashMap<>(c);
				row.put("hasChild", live(r.db.findAll("categories", "iPID", c.get("ID"))).size() > 0);
				rows.add(row);
			}
			rows.sort(Comparator.comparingInt((Map<String, Object> c) -> Db.i(c, "iPID")).thenComparingInt(c -> Db.i(c, "iOrder")));
			return Req.rows(rows);
		});
		// sInput "". CustomerServiceEntity rows not deleted, by iOrder (as a number); the phone line (no sQQ) last.
		ShopServer.command("CustomerService_GetList", r -> {
			List<Map<String, Object>> rows = live(r.db.table("customerServices"));
			rows.sort(Comparator.comparing((Map<String, Object> c) -> Db.s(c, "sQQ") == null || Db.s(c, "sQQ").isEmpty())
					.thenComparingInt(c -> Db.i(c, "iOrder")));
			return Req.rows(rows);
		});
	}
}

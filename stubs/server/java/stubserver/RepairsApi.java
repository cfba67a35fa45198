package stubserver;

import java.util.Map;

/**
 * Stand-in for the shop servers' repairs of inspected goods, /api/Repairs/... (CompleteRepairActivity).
 * The "Repairs" records (repair_id, order_id, item_id, ordersn, ordercreatetime, repair_bn,
 * product_sn, product_name, begin_time, state 0 open / 1 done) come from failed inspections
 * (NOrdersApi.applycheckedEdit). A user's Bearer token is needed (401 otherwise).
 * <ul>
 * <li>GET GetEntity?id: the repair as a bare Repair, or null when there is none;</li>
 * <li>POST RepairsComplete (form repair_id, intro, advance_repair, item_id, order_id): an open
 * repair is done, its order line's check_state becomes 3 (repaired); ResultMessage.</li>
 * </ul>
 */
public final class RepairsApi {

	private RepairsApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Repairs/GetEntity", RepairsApi::getEntity);
		routes.post("/api/Repairs/RepairsComplete", RepairsApi::repairsComplete);
	}

	static Reply getEntity(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.find("Repairs", "repair_id", req.param("id")));
	}

	static Reply repairsComplete(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> repair = Store.find("Repairs", "repair_id", req.param("repair_id"));
		if (repair == null || NOrdersApi.num(repair, "state") != 0) {
			return Reply.resultMessage("Error", "该返修不能完成", null);
		}
		if (Store.number(req.param("advance_repair")) == null) {
			return Reply.resultMessage("Error", "返修费用不正确", null);
		}
		repair.put("state", 1L);
		repair.put("advance_repair", Store.number(req.param("advance_repair")));
		repair.put("intro", req.param("intro", ""));
		Map<String, Object> order = Store.find("NOrders", "order_id", repair.get("order_id"));
		if (order != null) {
			for (Map<String, Object> line : NOrdersApi.lines(order)) {
				if (Store.same(line.get("item_id"), repair.get("item_id"))) {
					line.put("check_state", 3L);
				}
			}
		}
		return Reply.resultMessage("Success", "返修已完成", null);
	}
}

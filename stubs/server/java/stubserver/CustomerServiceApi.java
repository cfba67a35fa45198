package stubserver;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' customer-service numbers, GET /api/CustomerService/GetList
 * (MainActivity): the "CustomerService" record {prekfId, kfId, phone} as a bare object (an empty one
 * when there is none). Needs a Bearer token (401 without one).
 */
public final class CustomerServiceApi {

	private CustomerServiceApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/CustomerService/GetList", CustomerServiceApi::getList);
	}

	static Reply getList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> services = Store.table("CustomerService");
		return Reply.json(services.isEmpty() ? Map.of() : services.get(0));
	}
}

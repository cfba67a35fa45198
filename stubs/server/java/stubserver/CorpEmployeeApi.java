package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' staff, the "CorpEmployee" records {user_id, shop_id, user_name,
 * realname, mobile, dept_id} (EmployeesAdminActivity, EmployeeEditActivity,
 * EmployeeAchivementActivity): GET GetList?UserId= (the shop's staff as a bare array, each with its
 * department's dept_name from "CorpDepartment") and GetAchivements?UserId= (per staff member the
 * count and amount of the "NOrders" records whose employee_id is theirs); POST Add (form userId,
 * realname, mobile, deptId), Edit (form employeeId, realname, mobile, deptId) and
 * Delete?EmployeeId=, which answer ResultMessage. Every call needs the user's Bearer token.
 */
public final class CorpEmployeeApi {

	private static final String TABLE = "CorpEmployee";

	private CorpEmployeeApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/CorpEmployee/GetList", CorpEmployeeApi::getList);
		routes.get("/api/CorpEmployee/GetAchivements", CorpEmployeeApi::getAchivements);
		routes.post("/api/CorpEmployee/Add", CorpEmployeeApi::add);
		routes.post("/api/CorpEmployee/Edit", CorpEmployeeApi::edit);
		routes.post("/api/CorpEmployee/Delete", CorpEmployeeApi::delete);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> employee : Store.where(TABLE, "shop_id", req.param("UserId"))) {
			Map<String, Object> row = new LinkedHashMap<>(employee);
			Map<String, Object> dept = Store.find("CorpDepartment", "dept_id", employee.get("dept_id"));
			row.put("dept_name", dept == null ? "" : dept.get("dept_name"));
			list.add(row);
		}
		return Reply.json(list);
	}

	static Reply getAchivements(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> employee : Store.where(TABLE, "shop_id", req.param("UserId"))) {
			int count = 0;
			double amount = 0;
			for (Map<String, Object> order : Store.where("NOrders", "employee_id", employee.get("user_id"))) {
				count++;
				Double money = Store.number(order.get("order_amount"));
				amount += money == null ? 0 : money;
			}
			list.add(Store.record("user_id", employee.get("user_id"), "realname", employee.get("realname"),
					"order_count", count, "order_amount", Math.round(amount * 100) / 100.0));
		}
		return Reply.json(list);
	}

	static Reply add(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		String problem = check(req);
		if (problem != null) {
			return Reply.resultMessage("Error", problem, null);
		}
		long id = Store.nextId(TABLE, "user_id");
		Store.add(TABLE, Store.record("user_id", id, "shop_id", Req.toInt(req.param("userId"), 0),
				"user_name", req.param("mobile"), "realname", req.param("realname").trim(),
				"mobile", req.param("mobile").trim(), "dept_id", Req.toInt(req.param("deptId"), 0)));
		return Reply.resultMessage("Success", "新增员工成功", String.valueOf(id));
	}

	static Reply edit(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		String problem = check(req);
		if (problem != null) {
			return Reply.resultMessage("Error", problem, null);
		}
		Map<String, Object> employee = Store.update(TABLE, "user_id", req.param("employeeId"),
				Store.record("realname", req.param("realname").trim(), "mobile", req.param("mobile").trim(),
						"dept_id", Req.toInt(req.param("deptId"), 0)));
		if (employee == null) {
			return Reply.resultMessage("Error", "员工不存在", null);
		}
		return Reply.resultMessage("Success", "员工修改成功", null);
	}

	static Reply delete(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		if (!Store.delete(TABLE, "user_id", req.param("EmployeeId"))) {
			return Reply.resultMessage("Error", "员工不存在", null);
		}
		return Reply.resultMessage("Success", "已删除该员工", null);
	}

	/** The form's problem, or null: name and mobile are needed, and a department that exists. */
	private static String check(Req req) {
		if (req.param("realname", "").trim().isEmpty()) {
			return "员工姓名不能为空";
		}
		if (req.param("mobile", "").trim().isEmpty()) {
			return "手机号码不能为空";
		}
		if (Store.find("CorpDepartment", "dept_id", req.param("deptId")) == null) {
			return "部门不存在";
		}
		return null;
	}
}

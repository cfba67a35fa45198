package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' staff departments, the "CorpDepartment" records {dept_id, user_id
 * (the shop), dept_name, dept_desc, parent_id, cpath, creator_id, create_time, is_delete}
 * (DepartmentsActivity, DepartmentEditActivity, DepartmentListFragment): GET GetList?UserId= (a bare
 * array of the shop's departments) and GetEntity?DeptId= (a bare object); POST Add (form userId,
 * deptName, deptDesc, parentId, cpath, creatorId, createTime, isDelete), Edit (form Json =
 * {deptId, deptName, deptDesc, createTime}) and Delete?DeptId=, which answer ResultMessage. Every
 * call needs the user's Bearer token (401 otherwise).
 */
public final class CorpDepartmentApi {

	private static final String TABLE = "CorpDepartment";

	private CorpDepartmentApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/CorpDepartment/GetList", CorpDepartmentApi::getList);
		routes.get("/api/CorpDepartment/GetEntity", CorpDepartmentApi::getEntity);
		routes.post("/api/CorpDepartment/Add", CorpDepartmentApi::add);
		routes.post("/api/CorpDepartment/Edit", CorpDepartmentApi::edit);
		routes.post("/api/CorpDepartment/Delete", CorpDepartmentApi::delete);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> list = Store.filter(TABLE, dept -> Store.same(dept.get("user_id"), req.param("UserId"))
				&& !Store.same(dept.get("is_delete"), 1));
		return Reply.json(list);
	}

	static Reply getEntity(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> dept = Store.find(TABLE, "dept_id", req.param("DeptId"));
		return dept == null ? Reply.notFound(req.path) : Reply.json(dept);
	}

	static Reply add(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		String name = req.param("deptName", "").trim();
		if (name.isEmpty()) {
			return Reply.resultMessage("Error", "部门名称不能为空", null);
		}
		long id = Store.nextId(TABLE, "dept_id");
		Store.add(TABLE, Store.record("dept_id", id, "user_id", Req.toInt(req.param("userId"), 0),
				"dept_name", name, "dept_desc", req.param("deptDesc", ""),
				"parent_id", Req.toInt(req.param("parentId"), 0), "cpath", req.param("cpath", ""),
				"creator_id", Req.toInt(req.param("creatorId"), 0), "create_time", req.param("createTime", ""),
				"is_delete", Req.toInt(req.param("isDelete"), 0)));
		return Reply.resultMessage("Success", "新增部门成功", String.valueOf(id));
	}

	static Reply edit(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		JsonObject json = JsonParser.parseString(req.param("Json", "{}")).getAsJsonObject();
		String name = json.has("deptName") ? json.get("deptName").getAsString().trim() : "";
		if (name.isEmpty()) {
			return Reply.resultMessage("Error", "部门名称不能为空", null);
		}
		Map<String, Object> dept = Store.update(TABLE, "dept_id", json.get("deptId").getAsString(),
				Store.record("dept_name", name, "dept_desc", json.has("deptDesc") ? json.get("deptDesc").getAsString() : ""));
		if (dept == null) {
			return Reply.resultMessage("Error", "部门不存在", null);
		}
		return Reply.resultMessage("Success", "部门修改成功", null);
	}

	static Reply delete(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		if (!Store.delete(TABLE, "dept_id", req.param("DeptId"))) {
			return Reply.resultMessage("Error", "部门不存在", null);
		}
		return Reply.resultMessage("Success", "已删除该部门", null);
	}
}

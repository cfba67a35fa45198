package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Stand-in for the shop API servers' database: the stub server's records, in memory, one table
 * per resource (the {@code /api/<Resource>/} part of a path, e.g. "Version", "Users"; table names
 * ignore case), seeded from stubs/server/data.json. A record is a Map of field to value, as the
 * app's JSON names them; whole numbers are Long, other numbers Double.
 *
 * Every request runs while holding {@link #LOCK}, so an endpoint's reads and writes are atomic;
 * tests that change records while the app's requests run should hold it too.
 */
public final class Store {

	public static final Object LOCK = new Object();

	/** Gson for the server: whole numbers stay whole, text is not HTML-escaped, nulls are written. */
	public static final Gson GSON = new GsonBuilder()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.disableHtmlEscaping()
			.serializeNulls()
			.create();

	private static Map<String, List<Map<String, Object>>> tables;

	private Store() {
	}

	/** The live records of a table (an empty table when the seed has none). */
	public static List<Map<String, Object>> table(String name) {
		synchronized (LOCK) {
			return tables().computeIfAbsent(name, key -> new ArrayList<>());
		}
	}

	/** The first record whose field equals value (see {@link #same}), or null. */
	public static Map<String, Object> find(String table, String field, Object value) {
		List<Map<String, Object>> found = where(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The records whose field equals value (see {@link #same}), in table order. */
	public static List<Map<String, Object>> where(String table, String field, Object value) {
		return filter(table, record -> same(record.get(field), value));
	}

	/** The records that match, in table order (a new list: sort or page it freely). */
	public static List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> match) {
		synchronized (LOCK) {
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> record : table(table)) {
				if (match.test(record)) {
					found.add(record);
				}
			}
			return found;
		}
	}

	/**
	 * Whether a stored value equals a given one the way the server's SQL would compare them:
	 * numbers by value, whatever their type, and a number against its text ("7" equals 7L);
	 * anything else by its text.
	 */
	public static boolean same(Object stored, Object given) {
		if (stored == null || given == null) {
			return stored == given;
		}
		Double a = number(stored);
		Double b = number(given);
		if (a != null && b != null && (stored instanceof Number || given instanceof Number)) {
			return a.doubleValue() == b.doubleValue();
		}
		return String.valueOf(stored).equals(String.valueOf(given));
	}

	/** The value as a number, or null when it is none (a Number or the text of one). */
	public static Double number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value == null) {
			return null;
		}
		try {
			return Double.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** One more than the table's largest idField (1 for an empty table). */
	public static long nextId(String table, String idField) {
		synchronized (LOCK) {
			long max = 0;
			for (Map<String, Object> record : table(table)) {
				Double id = number(record.get(idField));
				if (id != null && id > max) {
					max = id.longValue();
				}
			}
			return max + 1;
		}
	}

	/** Appends a copy of the record and returns the copy, which is the stored one. */
	public static Map<String, Object> add(String table, Map<String, ?> record) {
		synchronized (LOCK) {
			Map<String, Object> copy = new LinkedHashMap<>(record);
			table(table).add(copy);
			return copy;
		}
	}

	/** Puts the changes into the record whose idField equals id; returns it, or null when none. */
	public static Map<String, Object> update(String table, String idField, Object id, Map<String, ?> changes) {
		synchronized (LOCK) {
			Map<String, Object> record = find(table, idField, id);
			if (record != null) {
				record.putAll(changes);
			}
			return record;
		}
	}

	/** Removes the records whose idField equals id; tells whether there was one. */
	public static boolean delete(String table, String idField, Object id) {
		synchronized (LOCK) {
			return table(table).removeIf(record -> same(record.get(idField), id));
		}
	}

	/** Empties a table (tests: "no records"). */
	public static void clear(String table) {
		table(table).clear();
	}

	/**
	 * One page of a list, by the page parameters the app sends: page_index or pageIndex (from 1)
	 * and page_size or pageSize (10 when only an index is given). Without them, the whole list.
	 */
	public static <T> List<T> page(List<T> list, Req req) {
		String index = req.param("page_index", req.param("pageIndex"));
		String size = req.param("page_size", req.param("pageSize"));
		if (index == null && size == null) {
			return list;
		}
		int pageIndex = Math.max(1, Req.toInt(index, 1));
		int pageSize = Math.max(1, Req.toInt(size, 10));
		long from = Math.min((long) (pageIndex - 1) * pageSize, list.size());
		long to = Math.min(from + pageSize, list.size());
		return new ArrayList<>(list.subList((int) from, (int) to));
	}

	/** A new record from field, value pairs: {@code Store.record("ctype", 0, "verno", "277")}. */
	public static Map<String, Object> record(Object... fieldsAndValues) {
		Map<String, Object> record = new LinkedHashMap<>();
		for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
			record.put(String.valueOf(fieldsAndValues[i]), fieldsAndValues[i + 1]);
		}
		return record;
	}

	/** Puts every table back to the seed in data.json (and forgets every issued token). */
	public static void reset() {
		synchronized (LOCK) {
			StubServer.checkStoreReachesServer();
			tables = load(StubServer.DIR.resolve("data.json"));
			Auth.reset();
		}
	}

	private static Map<String, List<Map<String, Object>>> tables() {
		StubServer.checkStoreReachesServer();
		if (tables == null) {
			tables = load(StubServer.DIR.resolve("data.json"));
		}
		return tables;
	}

	private static Map<String, List<Map<String, Object>>> load(Path file) {
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			Map<String, List<Map<String, Object>>> seed = GSON.fromJson(reader,
					new TypeToken<Map<String, List<Map<String, Object>>>>() {
					}.getType());
			Map<String, List<Map<String, Object>>> loaded = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<Map<String, Object>>> entry : seed.entrySet()) {
				List<Map<String, Object>> records = new ArrayList<>();
				for (Map<String, Object> record : entry.getValue()) {
					records.add(new LinkedHashMap<>(record));
				}
				loaded.put(entry.getKey(), records);
			}
			return loaded;
		} catch (IOException e) {
			throw new IllegalStateException("stub server: cannot read its seed " + file.toAbsolutePath(), e);
		}
	}
}

/* Stand-in for the TPF framework class it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer,
   written from its callers in this project. */
package it.garlevan.tpf.transaction.db.json;

import it.garlevan.tpf.common.exceptions.JsonRenderException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Objects to JSON text and back, through Jackson. Properties the target class does not have
 * are skipped when reading.
 */
public class GarlevanJsonSerializer {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private GarlevanJsonSerializer() {
	}

	public static String toJson(Object o) throws JsonRenderException {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new JsonRenderException("Cannot write JSON: " + e.getOriginalMessage(), e);
		}
	}

	public static <T> T fromJson(String json, Class<T> cls) throws JsonRenderException {
		try {
			return MAPPER.readValue(json, cls);
		} catch (JsonProcessingException e) {
			throw new JsonRenderException("Cannot read JSON: " + e.getOriginalMessage(), e);
		}
	}

	public static <T> T fromJson(String json, TypeReference<T> type) throws JsonRenderException {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new JsonRenderException("Cannot read JSON: " + e.getOriginalMessage(), e);
		}
	}
}

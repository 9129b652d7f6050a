package com.garvinix.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONStringerTest {

	@Test
	public void buildsNestedText() {
		JSONString raw = () -> "{\"raw\":true}";
		String text = new JSONStringer()
				.object()
				.key("JSON").value("Hello, World!")
				.key("list").array().value(1).value(2.5).value(null).value(false).object().endObject().endArray()
				.key("raw").value(raw)
				.key("quote\"d").value("tab\tline\nback\\slash\u0001")
				.endObject()
				.toString();
		assertEquals("{\"JSON\":\"Hello, World!\",\"list\":[1,2.5,null,false,{}],\"raw\":{\"raw\":true},"
				+ "\"quote\\\"d\":\"tab\\tline\\nback\\\\slash\\u0001\"}", text);
	}

	@Test
	public void refusesCallsOutOfPlaceAndLeavesUnbalancedTextNull() {
		refused(() -> new JSONStringer().value("first"));
		refused(() -> new JSONStringer().array().key("k"));
		refused(() -> new JSONStringer().object().value("no key"));
		refused(() -> new JSONStringer().object().key("k").key("again"));
		refused(() -> new JSONStringer().array().endObject());
		refused(() -> new JSONStringer().object().key("k").endObject());
		refused(() -> new JSONStringer().array().endArray().array());
		refused(() -> new JSONStringer().array().value(Double.NaN));

		JSONStringer unclosed = new JSONStringer();
		unclosed.object().key("a").array();
		assertNull(unclosed.toString());
		assertNull(new JSONStringer().toString());
	}

	private static void refused(Runnable calls) {
		try {
			calls.run();
			fail("a call out of place was taken");
		} catch (IllegalStateException expected) {
		}
	}
}

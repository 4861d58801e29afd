/*
 * Converts ZeQuerySleepInfoResponse to and from JSON for LoganSquare, using Jackson's streaming
 * parser and generator. parse walks one JSON object token by token and hands each key, with the
 * parser sitting on its value, to parseField. parseField matches the key and stores the value in
 * the public field, and it passes each element of "data" to the ZrSleepInfoFromServer mapper.
 * serialize writes the fields back in a fixed order, leaving out null strings and a null list but
 * always writing the four long fields.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ZeQuerySleepInfoResponse$$JsonObjectMapper extends JsonMapper<ZeQuerySleepInfoResponse> {
  /**
   * Looked up once when the class loads, then shared by parse and serialize for every element of
   * the data list.
   */
  private static final JsonMapper<ZrSleepInfoFromServer> COM_TELDALIA_ZEROUND_CLIENT_JSON_ZRSLEEPINFOFROMSERVER__JSONOBJECTMAPPER = LoganSquare.mapperFor(ZrSleepInfoFromServer.class);

  @Override
  public ZeQuerySleepInfoResponse parse(JsonParser jsonParser) throws IOException {
    ZeQuerySleepInfoResponse instance = new ZeQuerySleepInfoResponse();
    // A fresh parser has not read any token yet, so it is moved to the first one; an outer mapper
    // calls in with the parser already on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any top-level value other than an object, such as a JSON null or a number, yields null;
    // skipChildren consumes a whole array so an enclosing parse stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      instance = null;
    } else {
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String fieldName = jsonParser.getCurrentName();
        jsonParser.nextToken();

        parseField(instance, fieldName, jsonParser);
        // Skips the nested content of unknown keys; after scalars, and after "data" where the loop
        // already stopped on END_ARRAY, this does nothing.
        jsonParser.skipChildren();
      }
    }

    return instance;
  }

  @Override
  public void parseField(ZeQuerySleepInfoResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys match exactly and case-sensitively, so beginDate and begin_date fill separate fields;
    // unmatched keys are ignored.
    if ("account".equals(fieldName)) {
      instance.account = jsonParser.getValueAsString(null);
    } else if ("beginDate".equals(fieldName)) {
      // A value that cannot be read as a number, including JSON null, yields 0, while a numeric
      // string such as "1500" yields 1500.
      instance.beginDate = jsonParser.getValueAsLong();
    } else if ("begin_date".equals(fieldName)) {
      instance.begin_date = jsonParser.getValueAsLong();
    } else if ("code".equals(fieldName)) {
      instance.code = jsonParser.getValueAsString(null);
    } else if ("data".equals(fieldName)) {
      // A non-array value such as null sets the list to null, not to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ZrSleepInfoFromServer> collection1 = new ArrayList<ZrSleepInfoFromServer>();
        // A non-object element parses to null and is still added, so [{...}, null] gives a
        // two-entry list whose second entry is null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ZrSleepInfoFromServer value1;
          value1 = COM_TELDALIA_ZEROUND_CLIENT_JSON_ZRSLEEPINFOFROMSERVER__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.data = collection1;
      } else {
        instance.data = null;
      }
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("devicetype".equals(fieldName)) {
      instance.devicetype = jsonParser.getValueAsString(null);
    } else if ("endDate".equals(fieldName)) {
      instance.endDate = jsonParser.getValueAsLong();
    } else if ("end_date".equals(fieldName)) {
      instance.end_date = jsonParser.getValueAsLong();
    } else if ("imei".equals(fieldName)) {
      instance.imei = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ZeQuerySleepInfoResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.account != null) {
      jsonGenerator.writeStringField("account", object.account);
    }
    // Primitive fields are always written, so an absent key that was parsed as 0 comes back out as
    // "beginDate":0.
    jsonGenerator.writeNumberField("beginDate", object.beginDate);
    jsonGenerator.writeNumberField("begin_date", object.begin_date);
    if (object.code != null) {
      jsonGenerator.writeStringField("code", object.code);
    }

    List<ZrSleepInfoFromServer> lslocaldata = object.data;
    if (lslocaldata != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();

      for (ZrSleepInfoFromServer element1 : lslocaldata) {
        // Null entries are dropped, so a list [a, null] is written as a one-element array and its
        // length changes on a round trip.
        if (element1 != null) {
          COM_TELDALIA_ZEROUND_CLIENT_JSON_ZRSLEEPINFOFROMSERVER__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.devicetype != null) {
      jsonGenerator.writeStringField("devicetype", object.devicetype);
    }
    jsonGenerator.writeNumberField("endDate", object.endDate);
    jsonGenerator.writeNumberField("end_date", object.end_date);
    if (object.imei != null) {
      jsonGenerator.writeStringField("imei", object.imei);
    }
    // Passing false lets a caller write these fields into an object it has already opened and will
    // close itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

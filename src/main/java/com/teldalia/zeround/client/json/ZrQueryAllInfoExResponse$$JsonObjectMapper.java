/*
 * Converts ZrQueryAllInfoExResponse to and from JSON with Jackson streaming calls, serving as its
 * LoganSquare JsonMapper. parse walks one object key by key and passes each value to parseField,
 * which fills the matching public field and ignores unknown keys. Entries of the data array go
 * through the shared ZrStetpInfoFromServer mapper. serialize writes the same keys in a fixed
 * order, dropping null strings and a null list.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.List;

public final class ZrQueryAllInfoExResponse$$JsonObjectMapper extends JsonMapper<ZrQueryAllInfoExResponse> {
  /**
   * Looked up once when the class loads and reused for every data element in both directions.
   */
  private static final JsonMapper<ZrStetpInfoFromServer> STETP_INFO_MAPPER = LoganSquare.mapperFor(ZrStetpInfoFromServer.class);

  @Override
  public ZrQueryAllInfoExResponse parse(JsonParser jsonParser) throws IOException {
    ZrQueryAllInfoExResponse instance = new ZrQueryAllInfoExResponse();
    // A fresh parser has no current token yet, so advancing here lets parse begin either at the
    // start of a stream or on an array element.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value is skipped whole and gives null, not an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array left unread under an unknown key; after data is consumed the
      // current token is END_ARRAY, so nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrQueryAllInfoExResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account".equals(fieldName)) {
      instance.account = jsonParser.getValueAsString(null);
    } else if ("beginDate".equals(fieldName)) {
      instance.beginDate = jsonParser.getValueAsString(null);
    } else if ("begin_date".equals(fieldName)) {
      // begin_date and beginDate are separate keys and separate fields; a JSON null or an
      // unconvertible value here gives 0.
      instance.begin_date = jsonParser.getValueAsInt();
    } else if ("code".equals(fieldName)) {
      instance.code = jsonParser.getValueAsString(null);
    } else if ("data".equals(fieldName)) {
      // A non-array value, including JSON null, sets data to null rather than to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<ZrStetpInfoFromServer> list = new java.util.ArrayList<ZrStetpInfoFromServer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element comes back null and is still added, so [{}, 7] yields two
          // entries, the second of them null.
          ZrStetpInfoFromServer value = STETP_INFO_MAPPER.parse(jsonParser);

          list.add(value);
        }
        instance.data = list;
      } else {
        instance.data = null;
      }
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("device_type".equals(fieldName)) {
      instance.device_type = jsonParser.getValueAsString(null);
    } else if ("endDate".equals(fieldName)) {
      instance.endDate = jsonParser.getValueAsString(null);
    } else if ("end_date".equals(fieldName)) {
      instance.end_date = jsonParser.getValueAsInt();
    } else if ("imei".equals(fieldName)) {
      instance.imei = jsonParser.getValueAsString(null);
    }
  }


  @Override
  public void serialize(ZrQueryAllInfoExResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.account != null) {
      jsonGenerator.writeStringField("account", object.account);
    }
    if (object.beginDate != null) {
      jsonGenerator.writeStringField("beginDate", object.beginDate);
    }
    // Written every time, as 0 when never set, because an int has no null state.
    jsonGenerator.writeNumberField("begin_date", object.begin_date);
    if (object.code != null) {
      jsonGenerator.writeStringField("code", object.code);
    }
    List<ZrStetpInfoFromServer> localData = object.data;
    if (localData != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();

      for (ZrStetpInfoFromServer element : localData) {
        // Null entries are dropped, so the two-entry list from [{}, 7] writes back as a
        // one-element array.
        if (element != null) {
          STETP_INFO_MAPPER.serialize(element, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.device_type != null) {
      jsonGenerator.writeStringField("device_type", object.device_type);
    }
    if (object.endDate != null) {
      jsonGenerator.writeStringField("endDate", object.endDate);
    }
    jsonGenerator.writeNumberField("end_date", object.end_date);
    if (object.imei != null) {
      jsonGenerator.writeStringField("imei", object.imei);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

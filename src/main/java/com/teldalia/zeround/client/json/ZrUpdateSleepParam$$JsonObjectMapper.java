/*
 * Maps ZrUpdateSleepParam to and from JSON: account, devicetype and imei as strings, plus a data
 * array of ZrSleepInfo entries handled by the shared sleep-info mapper. parse reads one object key
 * by key through parseField and skips any value it does not consume. serialize writes the keys
 * back in a fixed order and omits nulls.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.List;

public final class ZrUpdateSleepParam$$JsonObjectMapper extends JsonMapper<ZrUpdateSleepParam> {
  /**
   * Looked up once when the class loads; both parse and serialize use it for the data array.
   */
  private static final JsonMapper<ZrSleepInfo> SLEEP_INFO_MAPPER = LoganSquare.mapperFor(ZrSleepInfo.class);

  @Override
  public ZrUpdateSleepParam parse(JsonParser jsonParser) throws IOException {
    ZrUpdateSleepParam instance = new ZrUpdateSleepParam();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the key onto its value before parseField inspects it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrUpdateSleepParam instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account".equals(fieldName)) {
      instance.account = jsonParser.getValueAsString(null);
    } else if ("data".equals(fieldName)) {
      // Only an array fills data; a JSON null or a scalar under data sets the field to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<ZrSleepInfo> list = new java.util.ArrayList<ZrSleepInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed from its own start token, and a non-object element such as 5 is
          // added as null, so [5] gives a one-entry list holding null.
          ZrSleepInfo value = SLEEP_INFO_MAPPER.parse(jsonParser);

          list.add(value);
        }
        instance.data = list;
      } else {
        instance.data = null;
      }
    } else if ("devicetype".equals(fieldName)) {
      instance.devicetype = jsonParser.getValueAsString(null);
    } else if ("imei".equals(fieldName)) {
      instance.imei = jsonParser.getValueAsString(null);
    }
  }


  @Override
  public void serialize(ZrUpdateSleepParam object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.account != null) {
      jsonGenerator.writeStringField("account", object.account);
    }
    List<ZrSleepInfo> localData = object.data;
    if (localData != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();

      for (ZrSleepInfo element : localData) {
        // Null entries are skipped, so the one-entry list from [5] writes back as an empty array.
        if (element != null) {
          SLEEP_INFO_MAPPER.serialize(element, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (object.devicetype != null) {
      jsonGenerator.writeStringField("devicetype", object.devicetype);
    }
    if (object.imei != null) {
      jsonGenerator.writeStringField("imei", object.imei);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

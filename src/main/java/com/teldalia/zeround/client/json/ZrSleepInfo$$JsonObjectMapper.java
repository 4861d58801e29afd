/*
 * Converts ZrSleepInfo to and from JSON objects for LoganSquare; parse walks an object's keys, and
 * parseField keeps only mode and start_time and ignores every other key.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZrSleepInfo$$JsonObjectMapper extends JsonMapper<ZrSleepInfo> {
  @Override
  public ZrSleepInfo parse(JsonParser jsonParser) throws IOException {
    ZrSleepInfo instance = new ZrSleepInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Returning null here is what makes the ZrUpdateSleepParam mapper store null entries for
    // non-object array elements.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // A value under an unknown key that is an object or array is skipped here, so the loop
      // resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrSleepInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mode".equals(fieldName)) {
      instance.mode = jsonParser.getValueAsString(null);
    } else if ("start_time".equals(fieldName)) {
      instance.start_time = jsonParser.getValueAsString(null);
    }
  }


  /**
   * With writeStartAndEnd false only the fields are written, for a caller that has already opened
   * the enclosing object; null strings are omitted, so an instance with both fields null writes {}
   * when the flag is true.
   */
  @Override
  public void serialize(ZrSleepInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mode != null) {
      jsonGenerator.writeStringField("mode", object.mode);
    }
    if (object.start_time != null) {
      jsonGenerator.writeStringField("start_time", object.start_time);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

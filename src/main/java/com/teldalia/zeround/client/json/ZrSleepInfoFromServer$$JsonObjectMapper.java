/*
 * Maps ZrSleepInfoFromServer to and from a JSON object keyed mode and start_time. parse walks the
 * object and gives each value to parseField, which sets the two known keys and ignores any other;
 * serialize always writes both numbers.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZrSleepInfoFromServer$$JsonObjectMapper extends JsonMapper<ZrSleepInfoFromServer> {
  @Override
  public ZrSleepInfoFromServer parse(JsonParser jsonParser) throws IOException {
    ZrSleepInfoFromServer instance = new ZrSleepInfoFromServer();
    // A parser that has read nothing yet is advanced once; one already inside a larger document
    // keeps its place.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A value that is not an object, such as an array, is skipped whole so the caller's parser
      // stays in step.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any array or object value that parseField left unread, so the loop next stops on a
      // field name or the closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrSleepInfoFromServer instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mode".equals(fieldName)) {
      instance.mode = jsonParser.getValueAsInt();
    } else if ("start_time".equals(fieldName)) {
      instance.start_time = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(ZrSleepInfoFromServer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("mode", object.mode);
    jsonGenerator.writeNumberField("start_time", object.start_time);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

/*
 * Maps the reminder list object, whose only known key is data, by handing each array element to
 * the reminder mapper; other keys are skipped. A data value that is not an array leaves data null,
 * and an empty array gives an empty list.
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

public final class ZrReminderListGroup$$JsonObjectMapper extends JsonMapper<ZrReminderListGroup> {
  /**
   * Shared mapper for the elements, fetched once through LoganSquare when the class loads.
   */
  private static final JsonMapper<ZrReminderInfoGroup> REMINDER_INFO_MAPPER = LoganSquare.mapperFor(ZrReminderInfoGroup.class);

  @Override
  public ZrReminderListGroup parse(JsonParser jsonParser) throws IOException {
    ZrReminderListGroup instance = new ZrReminderListGroup();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Empty text leaves no token at all, so it yields null like any other non-object.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over the rest of any key that parseField ignored, keeping the loop on key
      // boundaries.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrReminderListGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // With data set to null or to a scalar, the list is null rather than empty, so readers have
      // to check for null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ZrReminderInfoGroup> list = new ArrayList<ZrReminderInfoGroup>();
        // Each nextToken lands on an element's first token. The element mapper reads up to that
        // element's end, so the next call moves to the following element or to the closing
        // bracket.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ZrReminderInfoGroup value = REMINDER_INFO_MAPPER.parse(jsonParser);
          // Callers read every element's fields, so a non-object element is dropped.
          if (value != null) {
            list.add(value);
          }
        }
        instance.data = list;
      } else {
        instance.data = null;
      }
    }
  }

  @Override
  public void serialize(ZrReminderListGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<ZrReminderInfoGroup> localData = object.data;
    if (localData != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (ZrReminderInfoGroup element : localData) {
        // Null entries are skipped on output, so the written array can be shorter than the list.
        if (element != null) {
          REMINDER_INFO_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

/*
 * Maps one reminder object between JSON and ZrReminderInfoGroup. The date goes through
 * LoganSquare's registered Date converter, and the other four fields are read and written as plain
 * booleans and ints.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class ZrReminderInfoGroup$$JsonObjectMapper extends JsonMapper<ZrReminderInfoGroup> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  private static final TypeConverter<Date> DATE_CONVERTER = LoganSquare.typeConverterFor(Date.class);

  @Override
  public ZrReminderInfoGroup parse(JsonParser jsonParser) throws IOException {
    ZrReminderInfoGroup instance = new ZrReminderInfoGroup();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The loop ends at the object's own END_OBJECT and leaves the parser there, so a list mapper
    // can go on to the next element.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrReminderInfoGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("date".equals(fieldName)) {
      instance.date = DATE_CONVERTER.parse(jsonParser);
    } else if ("flag".equals(fieldName)) {
      // A key missing from the object leaves flag false and the ints 0, their Java defaults.
      instance.flag = jsonParser.getValueAsBoolean();
    } else if ("reminderType".equals(fieldName)) {
      // getValueAsInt converts what it can, such as numeric text, and gives 0 otherwise.
      instance.reminderType = jsonParser.getValueAsInt();
    } else if ("repeatType".equals(fieldName)) {
      instance.repeatType = jsonParser.getValueAsInt();
    } else if ("weekday".equals(fieldName)) {
      instance.weekday = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ZrReminderInfoGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A reminder whose date could not be parsed has none, and the key is left out.
    if (object.date != null) {
      DATE_CONVERTER.serialize(object.date, "date", true, jsonGenerator);
    }
    // Unlike date, the primitive fields are always written, so a default 0 or false still appears
    // in the output.
    jsonGenerator.writeBooleanField("flag", object.flag);
    jsonGenerator.writeNumberField("reminderType", object.reminderType);
    jsonGenerator.writeNumberField("repeatType", object.repeatType);
    jsonGenerator.writeNumberField("weekday", object.weekday);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

/*
 * Maps one ZrStetpInfoFromServer object between JSON and its fields, and is used by the
 * query-response mapper for each data entry. Three counts are read as ints and timestamp as a
 * string; unknown keys are skipped.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZrStetpInfoFromServer$$JsonObjectMapper extends JsonMapper<ZrStetpInfoFromServer> {
  @Override
  public ZrStetpInfoFromServer parse(JsonParser jsonParser) throws IOException {
    ZrStetpInfoFromServer instance = new ZrStetpInfoFromServer();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value yields null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrStetpInfoFromServer instance, String fieldName, JsonParser jsonParser) throws IOException {
    // getValueAsInt turns numeric text such as "12" into 12; a JSON null or an unconvertible value
    // sets 0, and a missing key leaves the field at 0.
    if ("calorie".equals(fieldName)) {
      instance.calorie = jsonParser.getValueAsInt();
    } else if ("distance".equals(fieldName)) {
      instance.distance = jsonParser.getValueAsInt();
    } else if ("steps".equals(fieldName)) {
      instance.steps = jsonParser.getValueAsInt();
    } else if ("timestamp".equals(fieldName)) {
      instance.timestamp = jsonParser.getValueAsString(null);
    }
  }


  @Override
  public void serialize(ZrStetpInfoFromServer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The three counts are always written, so an object whose JSON lacked them serializes with
    // explicit zeros.
    jsonGenerator.writeNumberField("calorie", object.calorie);
    jsonGenerator.writeNumberField("distance", object.distance);
    jsonGenerator.writeNumberField("steps", object.steps);
    // timestamp is the only field this method can leave out of the output.
    if (object.timestamp != null) {
      jsonGenerator.writeStringField("timestamp", object.timestamp);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

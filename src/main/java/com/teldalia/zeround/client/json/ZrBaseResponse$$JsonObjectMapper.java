/*
 * Moves a JSON object into ZrBaseResponse and back using Jackson tokens. parse walks the object's
 * keys, parseField stores the two known ones, and serialize writes only the fields that are not
 * null.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZrBaseResponse$$JsonObjectMapper extends JsonMapper<ZrBaseResponse> {
  @Override
  public ZrBaseResponse parse(JsonParser jsonParser) throws IOException {
    ZrBaseResponse instance = new ZrBaseResponse();
    // A fresh parser has no current token yet, so it is moved forward once; a parser already
    // inside an outer document is used where it stands.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // skipChildren after each field steps over an unknown key's nested object or array, so the
      // loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ZrBaseResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      // getValueAsString(null) gives null for values with no string form, such as objects or
      // arrays; numbers become their text.
      instance.code = jsonParser.getValueAsString(null);
    } else if ("description".equals(fieldName)) {
      instance.desrciption = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ZrBaseResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.code != null) {
      jsonGenerator.writeStringField("code", object.code);
    }
    if (object.desrciption != null) {
      jsonGenerator.writeStringField("description", object.desrciption);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

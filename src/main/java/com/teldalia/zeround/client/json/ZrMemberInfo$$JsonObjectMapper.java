/*
 * Converts ZrMemberInfo to and from JSON for LoganSquare, using Jackson's streaming API. parse
 * reads one object and sends each key, with the parser on its value, to parseField, which matches
 * the key and converts the value to the field's type. Most profile values, including the targets
 * and lengths, are kept as text, while encrypted, gender, height and weight are converted to
 * primitives. serialize writes the fields in alphabetical key order, leaving out null strings and
 * always writing the four primitives, so a parse followed by a serialize can add keys that were
 * absent in the input.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZrMemberInfo$$JsonObjectMapper extends JsonMapper<ZrMemberInfo> {
  @Override
  public ZrMemberInfo parse(JsonParser jsonParser) throws IOException {
    ZrMemberInfo instance = new ZrMemberInfo();
    // A fresh parser has read no token yet; an outer mapper calls in with the parser already on
    // START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value returns null, and skipChildren consumes an array so the surrounding
    // stream stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      instance = null;
    } else {
      // Each pass reads a FIELD_NAME, moves to its value, and lets parseField read it.
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String fieldName = jsonParser.getCurrentName();
        jsonParser.nextToken();

        parseField(instance, fieldName, jsonParser);
        // Skips the nested object or array of a key that parseField ignored; after scalars it does
        // nothing.
        jsonParser.skipChildren();
      }
    }

    return instance;
  }

  @Override
  public void parseField(ZrMemberInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Matching is exact and case-sensitive, so thumbnailFile and thumbnailfile are separate keys;
    // unknown keys are skipped.
    if ("actcoefficient".equals(fieldName)) {
      // getValueAsString(null) gives the text of strings and numbers, so 1.2 is stored as "1.2";
      // JSON null, objects and arrays give null.
      instance.actcoefficient = jsonParser.getValueAsString(null);
    } else if ("birthday".equals(fieldName)) {
      instance.birthday = jsonParser.getValueAsString(null);
    } else if ("calorietarget".equals(fieldName)) {
      instance.calorietarget = jsonParser.getValueAsString(null);
    } else if ("city".equals(fieldName)) {
      instance.city = jsonParser.getValueAsString(null);
    } else if ("country".equals(fieldName)) {
      instance.country = jsonParser.getValueAsString(null);
    } else if ("displayname".equals(fieldName)) {
      instance.displayname = jsonParser.getValueAsString(null);
    } else if ("distancetarget".equals(fieldName)) {
      instance.distancetarget = jsonParser.getValueAsString(null);
    } else if ("email".equals(fieldName)) {
      instance.email = jsonParser.getValueAsString(null);
    } else if ("encrypted".equals(fieldName)) {
      // True for true, for a nonzero integer and for the string "true"; false for everything else,
      // including an absent key.
      instance.encrypted = jsonParser.getValueAsBoolean();
    } else if ("fburl".equals(fieldName)) {
      instance.fburl = jsonParser.getValueAsString(null);
    } else if ("gender".equals(fieldName)) {
      // Converts with Jackson's int coercion, so 1.9 becomes 1 and a value that cannot be read
      // becomes 0.
      instance.gender = jsonParser.getValueAsInt();
    } else if ("givenname".equals(fieldName)) {
      instance.givenname = jsonParser.getValueAsString(null);
    } else if ("height".equals(fieldName)) {
      // The double is narrowed to float: 170.5 is kept exactly, while 0.1 keeps only float
      // precision.
      instance.height = (float) jsonParser.getValueAsDouble();
    } else if ("heightunit".equals(fieldName)) {
      instance.heightunit = jsonParser.getValueAsString(null);
    } else if ("lang".equals(fieldName)) {
      instance.lang = jsonParser.getValueAsString(null);
    } else if ("password".equals(fieldName)) {
      instance.password = jsonParser.getValueAsString(null);
    } else if ("runninglen".equals(fieldName)) {
      instance.runninglen = jsonParser.getValueAsString(null);
    } else if ("sleeptarget".equals(fieldName)) {
      instance.sleeptarget = jsonParser.getValueAsString(null);
    } else if ("steptarget".equals(fieldName)) {
      instance.steptarget = jsonParser.getValueAsString(null);
    } else if ("stridelen".equals(fieldName)) {
      instance.stridelen = jsonParser.getValueAsString(null);
    } else if ("surname".equals(fieldName)) {
      instance.surname = jsonParser.getValueAsString(null);
    } else if ("thumbnailFile".equals(fieldName)) {
      instance.thumbnailFile = jsonParser.getValueAsString(null);
    } else if ("thumbnailfile".equals(fieldName)) {
      instance.thumbnailfile = jsonParser.getValueAsString(null);
    } else if ("twitterurl".equals(fieldName)) {
      instance.twitterurl = jsonParser.getValueAsString(null);
    } else if ("uid".equals(fieldName)) {
      instance.uid = jsonParser.getValueAsString(null);
    } else if ("wechaturl".equals(fieldName)) {
      instance.wechaturl = jsonParser.getValueAsString(null);
    } else if ("weight".equals(fieldName)) {
      instance.weight = (float) jsonParser.getValueAsDouble();
    } else if ("weightunit".equals(fieldName)) {
      instance.weightunit = jsonParser.getValueAsString(null);
    } else if ("zip".equals(fieldName)) {
      instance.zip = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ZrMemberInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.actcoefficient != null) {
      jsonGenerator.writeStringField("actcoefficient", object.actcoefficient);
    }
    if (object.birthday != null) {
      jsonGenerator.writeStringField("birthday", object.birthday);
    }
    if (object.calorietarget != null) {
      jsonGenerator.writeStringField("calorietarget", object.calorietarget);
    }
    if (object.city != null) {
      jsonGenerator.writeStringField("city", object.city);
    }
    if (object.country != null) {
      jsonGenerator.writeStringField("country", object.country);
    }
    if (object.displayname != null) {
      jsonGenerator.writeStringField("displayname", object.displayname);
    }
    if (object.distancetarget != null) {
      jsonGenerator.writeStringField("distancetarget", object.distancetarget);
    }
    if (object.email != null) {
      jsonGenerator.writeStringField("email", object.email);
    }
    // Written even when the input had no such key, as false.
    jsonGenerator.writeBooleanField("encrypted", object.encrypted);
    if (object.fburl != null) {
      jsonGenerator.writeStringField("fburl", object.fburl);
    }
    // Written even when the input had no such key, as 0, so an absent gender is serialized as 0.
    jsonGenerator.writeNumberField("gender", object.gender);
    if (object.givenname != null) {
      jsonGenerator.writeStringField("givenname", object.givenname);
    }
    // The float overload writes the narrowed value, so it may differ in its last digits from the
    // input text.
    jsonGenerator.writeNumberField("height", object.height);
    if (object.heightunit != null) {
      jsonGenerator.writeStringField("heightunit", object.heightunit);
    }
    if (object.lang != null) {
      jsonGenerator.writeStringField("lang", object.lang);
    }
    if (object.password != null) {
      jsonGenerator.writeStringField("password", object.password);
    }
    if (object.runninglen != null) {
      jsonGenerator.writeStringField("runninglen", object.runninglen);
    }
    if (object.sleeptarget != null) {
      jsonGenerator.writeStringField("sleeptarget", object.sleeptarget);
    }
    if (object.steptarget != null) {
      jsonGenerator.writeStringField("steptarget", object.steptarget);
    }
    if (object.stridelen != null) {
      jsonGenerator.writeStringField("stridelen", object.stridelen);
    }
    if (object.surname != null) {
      jsonGenerator.writeStringField("surname", object.surname);
    }
    // Both spellings are written separately when both are set, so they round-trip as two keys.
    if (object.thumbnailFile != null) {
      jsonGenerator.writeStringField("thumbnailFile", object.thumbnailFile);
    }
    if (object.thumbnailfile != null) {
      jsonGenerator.writeStringField("thumbnailfile", object.thumbnailfile);
    }
    if (object.twitterurl != null) {
      jsonGenerator.writeStringField("twitterurl", object.twitterurl);
    }
    if (object.uid != null) {
      jsonGenerator.writeStringField("uid", object.uid);
    }
    if (object.wechaturl != null) {
      jsonGenerator.writeStringField("wechaturl", object.wechaturl);
    }
    // Always written; an absent weight is serialized as 0.0.
    jsonGenerator.writeNumberField("weight", object.weight);
    if (object.weightunit != null) {
      jsonGenerator.writeStringField("weightunit", object.weightunit);
    }
    if (object.zip != null) {
      jsonGenerator.writeStringField("zip", object.zip);
    }
    // Passing false lets an enclosing writer supply the braces.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

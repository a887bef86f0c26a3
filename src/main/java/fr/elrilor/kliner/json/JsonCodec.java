/*
 * Converts between the server's JSON and the app's model objects. The to...Json methods build
 * request bodies with an Android JsonWriter over a StringWriter. The parse methods stream a
 * response body with a JsonReader, switch on each field name and skip unknown ones. Nested objects
 * are read by private helpers called in a chain, from parseMainRes through the mission lists and
 * readMission down to address, artisan, parent, card and recurrences, with one date format shared
 * per parse. Small helpers turn JSON null into null or -1 and keep the reader aligned, while
 * parseSmallAddress alone walks an org.json tree instead.
 */
package fr.elrilor.kliner.json;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.Artisan;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.MainRes;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.model.Parent;
import fr.elrilor.kliner.model.Recurrence;
import fr.elrilor.kliner.model.SmallAddress;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodec {

    /**
     * The body must be a JSON object. Returns 0 when there is no "price" key and -1 when its value
     * is JSON null, through readDouble.
     */
    public static double parsePrice(Response response) throws IOException {
        double price = 0;

        JsonReader reader = new JsonReader(new StringReader(response.body));
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "price":
                    price = readDouble(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        reader.close();
        return price;
    }

    public static String toInterventionJson(int address_id, double cleaningHours, double ironingHours, Date date, ArrayList<Recurrence> recurrences) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        writer.beginObject();
        writer.name("address").value(address_id);
        // Dates are formatted in the device's default time zone; on Android, five Z letters print
        // the offset with a colon, such as +01:00. Every writer and reader in this class uses this
        // same pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        writer.name("intervention_date").value(simpleDateFormat.format(date));
        writer.name("cleaning_hours_count").value(cleaningHours);
        writer.name("ironing_hours_count").value(ironingHours);
        // The recurrent flag and the recurrences array depend on the list: a null or empty list
        // writes recurrent false and no array. With one recurrence the tail reads
        // "recurrent":true,"recurrences":[{"day":...,"start_at":...}].
        if (recurrences != null && recurrences.size() > 0) {
            writer.name("recurrent").value(true);
            writer.name("recurrences").beginArray();
            for (Recurrence recurrence : recurrences) {
                writer.beginObject();
                writer.name("day").value(recurrence.getDay());
                writer.name("start_at").value(recurrence.getStartAt());
                writer.endObject();
            }
            writer.endArray();
        } else {
            writer.name("recurrent").value(false);
        }

        writer.endObject();
        writer.close();
        return stringWriter.toString();
    }

    /**
     * Unlike toInterventionJson, recurrences must not be null because size() is called on it. The
     * card id is always sent.
     */
    public static String toRecurrentMissionJson(int address_id, double cleaningHours, double ironingHours, Date date, ArrayList<Recurrence> recurrences, int card) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        writer.beginObject();
        writer.name("address").value(address_id);
        writer.name("cleaning_hours_count").value(cleaningHours);
        writer.name("ironing_hours_count").value(ironingHours);
        writer.name("credit_card").value(card);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        // With at least one recurrence, the date goes under first_appointment_at, followed by
        // recurrent true and the array. With none, the date goes under intervention_date and no
        // recurrent key is written at all.
        if (recurrences.size() != 0) {
            writer.name("first_appointment_at").value(simpleDateFormat.format(date));
            writer.name("recurrent").value(true);
            writer.name("recurrences").beginArray();
            for (Recurrence recurrence : recurrences) {
                writer.beginObject();
                writer.name("day").value(recurrence.getDay());
                writer.name("start_at").value(recurrence.getStartAt());
                writer.endObject();
            }
            writer.endArray();
        } else {
            writer.name("intervention_date").value(simpleDateFormat.format(date));
        }

        writer.endObject();
        writer.close();
        return stringWriter.toString();
    }

    /**
     * Writes the smallest request body: only the address id and the date, in the shared pattern.
     */
    public static String toAddressDateJson(int address_id, Date date) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        writer.beginObject();
        writer.name("address").value(address_id);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        writer.name("intervention_date").value(simpleDateFormat.format(date));
        writer.endObject();
        writer.close();
        return stringWriter.toString();
    }

    /**
     * Writes the same fields as toAddressDateJson, plus the card id under credit_card.
     */
    public static String toPaymentDateJson(int address, Date date, int card) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        writer.beginObject();
        writer.name("address").value(address);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        writer.name("intervention_date").value(simpleDateFormat.format(date));
        writer.name("credit_card").value(card);
        writer.endObject();
        writer.close();
        return stringWriter.toString();
    }

    /**
     * Returns null for JSON null. skipValue still consumes the null token, so the next nextName
     * call reads the following key.
     */
    private static String readString(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextString();
        } else {
            reader.skipValue();
            return null;
        }
    }

    /**
     * Only the name and the main flag are written; none of the other fields that readCard fills
     * are sent.
     */
    public static String toCardJson(Card card) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        writer.beginObject();
        writer.name("name").value(card.getName());
        writer.name("main").value(card.isMain());
        writer.endObject();
        writer.close();
        return stringWriter.toString();
    }

    /**
     * Returns null both for JSON null and for a string the pattern cannot parse. A parse failure
     * only prints its stack trace, so callers cannot tell the two cases apart.
     */
    private static Date readDate(JsonReader reader, SimpleDateFormat simpleDateFormat) throws IOException {
        Date res = null;
        if (reader.peek() != JsonToken.NULL) {
            try {
                res = simpleDateFormat.parse(reader.nextString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            reader.skipValue();
        }
        return res;
    }

    /**
     * JSON null becomes -1 rather than null. Android's nextInt also accepts a numeric string such
     * as "3", but throws for a value like 1.5 that is not an exact int.
     */
    private static Integer readInteger(JsonReader reader) throws IOException {
        Integer res = -1;
        if (reader.peek() != JsonToken.NULL) {
            res = reader.nextInt();
        } else {
            reader.skipValue();
        }
        return res;
    }

    /**
     * Returns null when the body has no "token" key. Otherwise the "Bearer " scheme prefix is
     * added, so the stored value is the full credential that ApiTask passes to every HttpClient
     * call.
     */
    public static String parseToken(Response response) throws IOException {
        String token = null;
        JsonReader reader = new JsonReader(new StringReader(response.body));
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "token":
                    token = "Bearer " + readString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        reader.close();
        return token;
    }

    /**
     * The reader must be at the start of an array. readMission has no null branch, so every
     * element must be an object.
     */
    private static ArrayList<Mission> readMissionList(JsonReader reader, SimpleDateFormat simpleDateFormat) throws IOException {
        ArrayList<Mission> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(readMission(reader, simpleDateFormat));
        }
        reader.endArray();
        return list;
    }


    /**
     * A JSON null becomes -1. An absent key never reaches this method, so the caller's own default
     * applies instead, such as the 0 in parsePrice.
     */
    private static double readDouble(JsonReader reader) throws IOException {
        double res = -1;
        if (reader.peek() != JsonToken.NULL) {
            res = reader.nextDouble();
        } else {
            reader.skipValue();
        }
        return res;
    }

    /**
     * Reads the profile response in one pass. Top-level user fields go into the object returned by
     * getUser; the nested missions, addresses and credit_cards values go to the list readers.
     */
    public static MainRes parseMainRes(Response response) throws IOException {
        MainRes mainRes = new MainRes();
        JsonReader reader = new JsonReader(new StringReader(response.body));
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "firstname":
                    mainRes.getUser().setFirstName(readString(reader));
                    break;
                case "lastname":
                    mainRes.getUser().setLastName(readString(reader));
                    break;
                case "id":
                    // "id" uses nextInt directly, so a JSON null here throws instead of becoming
                    // -1.
                    mainRes.getUser().setId(reader.nextInt());
                    break;
                case "email":
                    mainRes.getUser().setEmail(readString(reader));
                    break;
                case "phone":
                    mainRes.getUser().setPhone(readString(reader));
                    break;
                case "title":
                    mainRes.getUser().setTitle(readInteger(reader));
                    break;
                case "missions":
                    // One local format instance serves every mission date in this block.
                    // SimpleDateFormat is not thread-safe, and a local instance is never shared
                    // across threads.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        // Keys inside "missions" are matched ignoring case, so "In_Progress" also
                        // works. Keys other than in_progress and completed are skipped.
                        if (key.equalsIgnoreCase("in_progress")) {
                            mainRes.setMissionInProgress(readMissionList(reader, simpleDateFormat));
                        } else if (key.equalsIgnoreCase("completed")) {
                            mainRes.setMissionCompleted(readMissionList(reader, simpleDateFormat));
                        } else {
                            reader.skipValue();
                        }

                    }
                    reader.endObject();
                    break;
                case "addresses":
                    mainRes.setAddresses(readAddressList(reader));
                    break;
                case "credit_cards":
                    mainRes.setCredit_cards(readCardList(reader));
                    break;
                case "avatar":
                    mainRes.getUser().setAvatar(readString(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        reader.close();
        return mainRes;
    }

    /**
     * Reads one mission object field by field. Dates use the caller's format. Nested address,
     * artisan, parent and card objects are read recursively and come back null for JSON null.
     * Unknown keys are skipped, so extra server fields do not break parsing.
     */
    private static Mission readMission(JsonReader reader, SimpleDateFormat simpleDateFormat) throws IOException {
        Mission mission = new Mission();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    mission.setId(reader.nextInt());
                    break;
                case "created_at":
                    mission.setCreatedAt(readDate(reader, simpleDateFormat));
                    break;
                case "updated_at":
                    mission.setUpdatedAt(readDate(reader, simpleDateFormat));
                    break;
                case "area":
                    mission.setArea(readInteger(reader));
                    break;
                case "canceled_at":
                    mission.setCanceledAt(readDate(reader, simpleDateFormat));
                    break;
                case "canceled_by":
                    mission.setCanceledBy(readInteger(reader));
                    break;
                case "price":
                    mission.setPrice(readDouble(reader));
                    break;
                case "cleaning_hours_count":
                    mission.setCleaningHoursCount(readDouble(reader));
                    break;
                case "ironing_hours_count":
                    mission.setIroningHoursCount(readDouble(reader));
                    break;
                case "expected_arrival_at":
                    mission.setExpectedArrivalAt(readDate(reader, simpleDateFormat));
                    break;
                case "intervention_date":
                    mission.setInterventionAt(readDate(reader, simpleDateFormat));
                    break;
                case "started_at":
                    mission.setStartedAt(readDate(reader, simpleDateFormat));
                    break;
                case "ended_at":
                    mission.setEndedAt(readDate(reader, simpleDateFormat));
                    break;
                case "eta":
                    mission.setEta(readInteger(reader));
                    break;
                case "assigned_at":
                    mission.setAssignedAt(readDate(reader, simpleDateFormat));
                    break;
                case "address":
                    mission.setAddress(readAddress(reader));
                    break;
                case "artisan":
                    mission.setArtisan(readArtisan(reader));
                    break;
                case "status":
                    mission.setStatus(readString(reader));
                    break;
                case "type":
                    mission.setType(readString(reader));
                    break;
                case "first_appointment":
                    // first_appointment and recurrent are read with nextBoolean, so these keys
                    // must not hold JSON null.
                    mission.setFirstAppointment(reader.nextBoolean());
                    break;
                case "first_appointment_at":
                    mission.setFirstAppointmentAt(readDate(reader, simpleDateFormat));
                    break;
                case "recurrent":
                    mission.setRecurrent(reader.nextBoolean());
                    break;
                case "parent":
                    mission.setParent(readParent(reader));
                    break;
                case "credit_card":
                    mission.setCreditCard(readCard(reader));
                    break;
                case "rate":
                    mission.setRate(readInteger(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return mission;
    }

    /**
     * readAddress returns null for a JSON null element, so the list can contain null entries.
     */
    private static ArrayList<Address> readAddressList(JsonReader reader) throws IOException {
        ArrayList<Address> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(readAddress(reader));
        }
        reader.endArray();
        return list;
    }

    /**
     * The body must be a top-level JSON array of mission objects, each read with a fresh shared
     * date format.
     */
    public static ArrayList<Mission> parseMissionList(Response response)
            throws IOException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        JsonReader reader = new JsonReader(new StringReader(response.body));
        ArrayList<Mission> list = readMissionList(reader, simpleDateFormat);
        reader.close();
        return list;
    }

    /**
     * Returns null for JSON null. When present, latitude, longitude and the three flags are read
     * with the plain readers, so they must hold real values rather than null.
     */
    private static Address readAddress(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        Address address = new Address();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    address.setId(reader.nextInt());
                    break;
                case "name":
                    address.setName(readString(reader));
                    break;
                case "street":
                    address.setStreet(readString(reader));
                    break;
                case "postal_code":
                    address.setPostal_code(readString(reader));
                    break;
                case "city":
                    address.setCity(readString(reader));
                    break;
                case "latitude":
                    address.setLatitude(reader.nextDouble());
                    break;
                case "longitude":
                    address.setLongitude(reader.nextDouble());
                    break;
                case "main":
                    address.setMain(reader.nextBoolean());
                    break;
                case "in_covered_area":
                    address.setIn_covered_area(reader.nextBoolean());
                    break;
                case "saved":
                    address.setSaved(reader.nextBoolean());
                    break;
                case "note":
                    address.setNote(readString(reader));
                    break;
                case "type":
                    address.setType(readString(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return address;
    }

    /**
     * The body must be a single mission object, because readMission cannot handle a top-level
     * null.
     */
    public static Mission parseMission(Response response) throws IOException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        JsonReader reader = new JsonReader(new StringReader(response.body));
        Mission mission = readMission(reader, simpleDateFormat);
        reader.close();
        return mission;
    }

    /**
     * Returns null when the whole body is the JSON literal null.
     */
    public static Address parseAddress(Response response) throws IOException {
        return readAddress(new JsonReader(new StringReader(response.body)));
    }


    /**
     * readCard returns null for a JSON null element, so the list can contain null entries.
     */
    private static ArrayList<Card> readCardList(JsonReader reader) throws IOException {
        ArrayList<Card> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(readCard(reader));
        }
        reader.endArray();
        return list;
    }

    private static Card readCard(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        Card card = new Card();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    card.setId(reader.nextInt());
                    break;
                case "main":
                    card.setMain(reader.nextBoolean());
                    break;
                case "name":
                    card.setName(readString(reader));
                    break;
                case "last4":
                    card.setLast4(readString(reader));
                    break;
                case "expiration_month":
                    card.setExpiration_month(readString(reader));
                    break;
                case "expiration_year":
                    card.setExpiration_year(readString(reader));
                    break;
                case "brand":
                    card.setBrand(readString(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Called only after endObject, once every field present in the object has been set.
        card.prepareDate();
        return card;
    }

    /**
     * Uses an org.json tree rather than the stream, because values are looked up by path:
     * result.geometry.location for the coordinates and result.address_components for the parts.
     * Any missing key throws JSONException, and then the partly filled object is dropped and null
     * is returned.
     */
    public static SmallAddress parseSmallAddress(Response response) {
        SmallAddress small = null;
        try {
            JSONObject search = new JSONObject(response.body);
            small = new SmallAddress();
            JSONObject location = search.getJSONObject("result")
                    .getJSONObject("geometry").getJSONObject("location");
            small.latitude = location.getDouble("lat");
            small.longitude = location.getDouble("lng");

            JSONArray array = search.getJSONObject("result").getJSONArray("address_components");
            // Each component can carry several types, and each matching type is applied. For
            // postal_code and locality, the last match wins.
            for (int i = 0; i < array.length(); i++) {
                JSONArray types = array.getJSONObject(i).getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    if (types.get(j).toString().equalsIgnoreCase("postal_code")) {
                        small.postal_code = array.getJSONObject(i).getString("long_name");
                    }
                    if (types.get(j).toString().equalsIgnoreCase("locality")) {
                        small.city = array.getJSONObject(i).getString("long_name");
                    }
                    // A route is appended after any existing street, and a street_number is put in
                    // front of it, so the number always comes first. Number "12" then route "High
                    // Street" gives "12" then "12 High Street"; the reverse order gives "High
                    // Street" then "12 High Street".
                    if (types.get(j).toString().equalsIgnoreCase("route")) {
                        if (small.street == null) {
                            small.street = array.getJSONObject(i).getString("long_name");
                        } else {
                            small.street += " " + array.getJSONObject(i).getString("long_name");
                        }
                    }

                    if (types.get(j).toString().equalsIgnoreCase("street_number")) {
                        if (small.street == null) {
                            small.street = array.getJSONObject(i).getString("long_name");
                        } else {
                            small.street = array.getJSONObject(i).getString("long_name") + " " + small.street;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            small = null;
        }
        return small;
    }

    /**
     * Returns null for JSON null. An avg_rate of JSON null becomes -1 through readDouble.
     */
    private static Artisan readArtisan(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        Artisan artisan = new Artisan();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "firstname":
                    artisan.setFirstname(readString(reader));
                    break;
                case "lastname":
                    artisan.setLastname(readString(reader));
                    break;
                case "phone":
                    artisan.setPhone(readString(reader));
                    break;
                case "avatar":
                    artisan.setAvatar(readString(reader));
                    break;
                case "avg_rate":
                    artisan.setRating(readDouble(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return artisan;
    }

    /**
     * Returns null for JSON null. Unlike in Mission, the date fields and canceled_by are kept as
     * raw strings, with no parsing. recurrent uses nextBoolean and must not be null.
     */
    private static Parent readParent(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        Parent parent = new Parent();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    parent.setId(reader.nextInt());
                    break;
                case "status":
                    parent.setStatus(readString(reader));
                    break;
                case "created_at":
                    parent.setCreatedAt(readString(reader));
                    break;
                case "updated_at":
                    parent.setUpdatedAt(readString(reader));
                    break;
                case "canceled_at":
                    parent.setCanceledAt(readString(reader));
                    break;
                case "canceled_by":
                    parent.setCanceledBy(readString(reader));
                    break;
                case "recurrences":
                    parent.setRecurrences(readRecurrences(reader));
                    break;
                case "recurrent":
                    parent.setRecurrent(reader.nextBoolean());
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return parent;
    }

    /**
     * JSON null entries are skipped rather than added, so the list holds only objects. An object
     * without day or start_at still adds a Recurrence with those fields left unset.
     */
    private static ArrayList<Recurrence> readRecurrences(JsonReader reader) throws IOException {
        ArrayList<Recurrence> recurrences = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                reader.beginObject();
                Recurrence recurrence = new Recurrence();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "day":
                            recurrence.setDay(readString(reader));
                            break;
                        case "start_at":
                            recurrence.setStartAt(readString(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                recurrences.add(recurrence);
            }
        }
        reader.endArray();
        return recurrences;
    }


}

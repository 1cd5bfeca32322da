// Stand-in for the app's REST backend, which can't be had here: an HTTP server on 127.0.0.1 that parses
// the app's requests (query strings, form and multipart bodies), checks its headers and answers every
// /api/ call from the Store in the JSON shape the app's code reads. Stored images are served at /images/<name>.
package backend;

import static backend.Store.*;
import static java.nio.charset.StandardCharsets.*;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.*;

public class BackendServer {
  private static final JsonSerializer<Double> NUMBER = (d, t, c) -> number(d); // 120.0 -> 120, 12.5 -> 12.5
  private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .registerTypeAdapter(Double.class, NUMBER).registerTypeAdapter(double.class, NUMBER).disableHtmlEscaping().serializeNulls().create();
  private static final String[] BED_TYPES = {"double_bed", "queen_bed", "single_bed", "sofa_bed", "bunk_bed"};

  private final HttpServer http;
  private volatile Store store;
  private String origin; // http://host:port the current request came to, for image URLs

  private BackendServer(HttpServer http, Store store) { this.http = http; this.store = store; }

  public static BackendServer start(int port) { return start(port, load(seedPath())); }

  public static BackendServer start(int port, Store store) {
    try {
      HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      BackendServer b = new BackendServer(h, store);
      h.createContext("/", b::handle);
      h.start();
      return b;
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }
  public int port() { return http.getAddress().getPort(); }
  public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }
  public Store store() { return store; }
  /** Back to the seed data (tests call it before each test). */
  public void reset() { store = load(seedPath()); }

  public static void main(String[] args) {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
  }

  // ------------------------------------------------------------ HTTP
  record Upload(String filename, byte[] bytes) {}
  @SuppressWarnings("serial") static class Fail extends RuntimeException { Fail(String m) { super(m); } }

  static class Req {
    String route, tail;
    final Map<String, List<String>> params = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    User user;
    String p(String k) { List<String> l = params.get(k); return l == null || l.isEmpty() ? "" : l.get(0).trim(); }
    int i(String k) { return toInt(p(k)); }
    double d(String k) { return toDouble(p(k)); }
    /** A list sent as key[0]=..&key[1]=.., key[]=.., repeated key=.., or one "[a, b]" string. */
    List<String> list(String k) {
      List<String> l = params.getOrDefault(k, List.of());
      String s = l.size() == 1 ? l.get(0).trim() : "";
      if (s.startsWith("[") && s.endsWith("]")) l = Arrays.asList(s.substring(1, s.length() - 1).split(","));
      return l.stream().map(String::trim).filter(x -> !x.isEmpty()).toList();
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String path = ex.getRequestURI().getRawPath(), host = ex.getRequestHeaders().getFirst("Host");
      if (path.startsWith("/images/")) {
        byte[] img;
        synchronized (store) { img = store.images.get(decode(path.substring(8))); }
        if (img == null) send(ex, 404, "text/plain", "no such image".getBytes(UTF_8));
        else send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", img);
        return;
      }
      if (!path.startsWith("/api/")) { send(ex, 404, "text/plain", "not found".getBytes(UTF_8)); return; }
      Object out;
      try {
        Req r = parse(ex, path.substring(5));
        synchronized (store) {
          origin = "http://" + (host == null ? "127.0.0.1:" + port() : host);
          store.refreshStatuses(LocalDate.now());
          out = dispatch(r, ex.getRequestHeaders());
        }
      } catch (Exception e) {
        e.printStackTrace();
        out = m("status", "FAILURE", "error_message", "Server error: " + e, "message", "Server error");
      }
      send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
    }
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length);
    ex.getResponseBody().write(body);
  }

  private static Req parse(HttpExchange ex, String rest) throws IOException {
    Req r = new Req();
    int s = rest.indexOf('/');
    r.route = s < 0 ? rest : rest.substring(0, s);
    String tail = s < 0 ? "" : rest.substring(s + 1);
    if ((r.route.equals("owner") || r.route.equals("property")) && !tail.isEmpty()) { // owner/get-inbox, property/upload-image
      s = tail.indexOf('/');
      r.route += "/" + (s < 0 ? tail : tail.substring(0, s));
      tail = s < 0 ? "" : tail.substring(s + 1);
    }
    r.tail = decode(tail); // search-property/{location} may hold '/' itself
    parseForm(r, ex.getRequestURI().getRawQuery());
    byte[] body = ex.getRequestBody().readAllBytes();
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) parseMultipart(r, body, type);
    else if (body.length > 0) parseForm(r, new String(body, ISO_8859_1));
    return r;
  }

  private static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), UTF_8); }

  private static void parseForm(Req r, String s) {
    if (s != null) for (String pair : s.split("&")) {
      int eq = pair.indexOf('=');
      if (!pair.isEmpty()) addParam(r.params, URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
    }
  }

  /** PHP-style: key[3]=v sets index 3 of list "key"; key[]=v and repeated keys append. */
  private static void addParam(Map<String, List<String>> m, String k, String v) {
    int b = k.indexOf('[');
    if (b <= 0 || !k.endsWith("]")) { m.computeIfAbsent(k, x -> new ArrayList<>()).add(v); return; }
    List<String> l = m.computeIfAbsent(k.substring(0, b), x -> new ArrayList<>());
    String idx = k.substring(b + 1, k.length() - 1);
    if (!idx.matches("\\d{1,4}")) { l.add(v); return; }
    while (l.size() <= Integer.parseInt(idx)) l.add("");
    l.set(Integer.parseInt(idx), v);
  }

  private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

  private static void parseMultipart(Req r, byte[] body, String type) {
    Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
    if (!bm.find()) return;
    for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) { // ISO-8859-1 keeps bytes as they are
      if (part.startsWith("\r\n")) part = part.substring(2);
      int h = part.indexOf("\r\n\r\n");
      if (h < 0) continue;
      String head = part.substring(0, h), content = part.substring(h + 4);
      if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
      Matcher n = NAME.matcher(" " + head), f = FILENAME.matcher(head);
      if (!n.find()) continue;
      byte[] bytes = content.getBytes(ISO_8859_1);
      if (f.find()) r.files.put(n.group(1), new Upload(f.group(1), bytes));
      else addParam(r.params, n.group(1), new String(bytes, UTF_8));
    }
  }

  // ------------------------------------------------------------ routing
  private Object dispatch(Req r, Headers h) {
    try {
      if (!store.settings.clientId.equals(h.getFirst("clientId"))) throw new Fail("Unknown client");
      if (!r.route.equals("login")) {
        r.user = store.auth(h.getFirst("authId"), h.getFirst("authToken"));
        if (r.user == null) throw new Fail("Your session has expired, please log in again");
        if (r.user.otpPending && !r.route.equals("otp-verify") && !r.route.equals("resend-otp"))
          throw new Fail("Please verify your mobile number first");
      }
      User u = r.user;
      switch (r.route) {
        case "login": return login(r);
        case "otp-verify": return otpVerify(r);
        case "resend-otp":
          if (u.phone.isEmpty() || !u.otpPending) throw new Fail("There is no OTP waiting for this account");
          u.otp = store.otp(u.phone);
          return ok("message", "A new OTP has been sent to " + u.phone);
        case "get-traveller-profile": return ok("data", profile(u));
        case "update-traveller-profile": return updateProfile(r);
        case "recent_locations": return ok("data", store.recentLocations.getOrDefault(u.id, List.of()));
        case "home-listings": return homeListings(r);
        case "search-property": return search(r);
        case "get-room-types": return ok("data", map(store.roomTypes, t -> m("category_name", t)));
        case "get-amenities": return ok("data", map(store.amenities, a -> m("id", a.id, "amenities_name", a.name, "icon_url", url(a.icon))));
        case "property-filter":
          return ok("data", cards(store.filter(r.p("location"), parseDate(r.p("from_date")), parseDate(r.p("to_date")), r.i("guest_count"),
              r.i("bedroom_count"), r.p("price_min").isEmpty() ? null : r.d("price_min"), r.p("price_max").isEmpty() ? null : r.d("price_max"),
              r.list("room_types"), r.list("amenities")), u));
        case "get_property": return property(r);
        case "get_owner_details": return ownerDetails(r);
        case "favourite": {
          Property p = store.properties.get(toInt(r.tail));
          if (p == null) throw new Fail("This place is not available");
          Set<Integer> s = store.favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
          boolean added = s.add(p.id);
          if (!added) s.remove(p.id);
          return ok("message", added ? "Added to favourites" : "Removed from favourites", "is_favourite", added ? "1" : "0");
        }
        case "get-favourite-properties": return ok("data", cards(store.favourites.getOrDefault(u.id, Set.of()).stream()
            .map(store.properties::get).filter(Objects::nonNull).toList(), u));
        case "create-personal-chat": {
          Property p = store.properties.get(toInt(r.tail));
          if (p == null || !p.published) throw new Fail("This place is not available");
          if (p.userId == u.id) throw new Fail("This is your own place");
          Conversation c = store.conversations.values().stream().filter(x -> x.propertyId == p.id && x.travellerId == u.id
              && "personal_chat".equals(x.chatKey)).findFirst().orElseGet(() -> conversation(p, u, "personal_chat"));
          return ok("request_id", c.id, "owner_id", c.ownerId, "property_id", c.propertyId, "traveller_id", c.travellerId);
        }
        case "get-inbox": return inbox(r, false);
        case "owner/get-inbox": return inbox(r, true);
        case "create-booking": return createBooking(r);
        case "instant-book": return book(r, 1);
        case "request-to-book": return book(r, 0);
        case "": { // the enquiry of CheckAvailabilityFragment, sent to the bare /api/
          if (r.p("enquiry_message").isEmpty()) throw new Fail("Please write your enquiry");
          Enquiry e = new Enquiry();
          e.id = store.nextId(); e.userId = u.id; e.startDate = r.p("start_date"); e.endDate = r.p("end_date");
          e.message = r.p("enquiry_message"); e.createdAt = now();
          store.enquiries.add(e);
          return ok("message", "Enquiry sent", "enquiry_id", e.id);
        }
        case "payment-done": return paymentDone(r);
        case "get-my-trips": {
          List<Object> instant = new ArrayList<>(), request = new ArrayList<>();
          store.bookings.values().stream().filter(b -> b.travellerId == u.id && !b.draft).sorted(Comparator.comparing((Booking b) -> b.startDate))
              .forEach(b -> (b.isInstant == 1 ? instant : request).add(trip(b)));
          return ok("instant_book", instant, "request_book", request);
        }
        case "get-booking-details": return ok("data", bookingJson(booking(r.tail, u, true)));
        case "cancel-booking": {
          Booking b = booking(r.tail, u, false);
          if (b.status > 3 || LocalDate.parse(b.startDate).isBefore(LocalDate.now())) throw new Fail("This trip can no longer be cancelled");
          b.status = 6; b.draft = false;
          return ok("message", "Your trip has been cancelled");
        }
        case "request-refund-deposit": {
          Booking b = booking(r.tail, u, false);
          if (b.status != 8) throw new Fail(b.status == 11 ? "You have already asked for the refund" : "There is no deposit to refund for this trip");
          b.status = 11;
          return ok("message", "Your refund request has been sent");
        }
        case "get-payment-methods": return ok("data", map(store.payoutMethods.values().stream().filter(x -> x.userId == u.id).toList(),
            x -> obj(x, "is_default", x.isDefault ? 1 : 0)));
        case "add-payment-method": return addPayoutMethod(r);
        case "make-default": {
          PayoutMethod x = store.payoutMethods.get(toInt(r.tail));
          if (x == null || x.userId != u.id) throw new Fail("Payment method not found");
          List<PayoutMethod> mine = new ArrayList<>(store.payoutMethods.values().stream().filter(y -> y.userId == u.id).toList());
          if (!r.p("delete").equals("1")) { mine.forEach(y -> y.isDefault = y == x); return ok("message", "Default payment method changed"); }
          store.payoutMethods.remove(x.id);
          mine.remove(x);
          if (x.isDefault && !mine.isEmpty()) mine.get(0).isDefault = true;
          return ok("message", "Payment method deleted");
        }
        case "get-my-properties": return yes("data", map(store.properties.values().stream().filter(p -> p.userId == u.id).toList(), this::hostProperty));
        case "delete-property": {
          Property p = own(r.p("property_id"), u);
          if (store.bookings.values().stream().anyMatch(b -> b.propertyId == p.id && holds(b) && b.status <= 3
              && !LocalDate.parse(b.endDate).isBefore(LocalDate.now()))) throw new Fail("This listing has upcoming bookings");
          store.properties.remove(p.id);
          store.favourites.values().forEach(s -> s.remove(p.id));
          return yes("success_message", "Listing deleted");
        }
        case "get-property": return yes("data", hostProperty(own(r.p("property_id"), u)));
        case "add-property": return addProperty(r);
        case "get-amenities-list": {
          Property p = r.p("property_id").isEmpty() ? null : own(r.p("property_id"), u);
          return ok("data", map(store.amenities, a -> m("id", a.id, "amenities_name", a.name, "icon_url", url(a.icon),
              "is_selected", p != null && p.amenities.stream().anyMatch(a.name::equalsIgnoreCase) ? "1" : "0")));
        }
        case "save-amenities": { // matched by name against the catalogue
          Property p = own(r.p("property_id"), u);
          p.amenities = store.amenities.stream().filter(a -> r.list("amenities_name").stream().anyMatch(a.name::equalsIgnoreCase))
              .map(a -> a.name).toList();
          p.onStage = later(p.onStage, 6);
          return yes("success_message", "Amenities saved", "data", m("id", p.id, "amenities", p.amenities, "on_stage", p.onStage));
        }
        case "get-cancellation-policy": return yes("data", store.cancellationPolicies);
        case "property/upload-image": {
          Property p = own(r.p("property_id"), u);
          Upload f = r.files.get("image");
          if (f == null || f.bytes().length == 0) throw new Fail("Please choose a photo");
          if (imageExt(f.bytes()) == null) throw new Fail("The file is not a photo");
          Photo ph = new Photo(store.nextId(), store.saveImage("property" + p.id, imageExt(f.bytes()), f.bytes()));
          p.photos.add(ph);
          p.onStage = later(p.onStage, 5);
          return yes("success_message", "Photo uploaded", "data", m("id", ph.id, "image_url", url(ph.file), "on_stage", p.onStage));
        }
        case "get-property-images": {
          Property p = own(r.tail, u);
          return yes("data", photoUrls(p)); // the cover first
        }
        case "cover_photo_change": {
          Property p = own(r.p("property_id"), u);
          Photo ph = p.photos.stream().filter(x -> x.id == r.i("image_id")).findFirst().orElseThrow(() -> new Fail("Photo not found"));
          p.photos.remove(ph);
          p.photos.add(0, ph);
          return yes("success_message", "Cover photo changed");
        }
        case "delete-property_image": {
          int id = toInt(r.tail);
          Property p = store.properties.values().stream().filter(x -> x.userId == u.id && x.photos.stream().anyMatch(ph -> ph.id == id))
              .findFirst().orElseThrow(() -> new Fail("Photo not found"));
          p.photos.removeIf(ph -> ph.id == id);
          return yes("success_message", "Photo deleted");
        }
        case "publish-property": {
          Property p = own(r.p("property_id"), u);
          List<String> missing = new ArrayList<>();
          if (p.location.isEmpty() && p.address.isEmpty()) missing.add("location");
          if (p.guestCount < 1) missing.add("basics");
          if (p.title.isEmpty()) missing.add("description");
          if (p.pricePerNight <= 0) missing.add("pricing");
          if (p.photos.isEmpty()) missing.add("photos");
          if (!missing.isEmpty()) throw new Fail("Please complete: " + String.join(", ", missing));
          p.published = true;
          return yes("success_message", "Your listing is published", "data", m("id", p.id));
        }
        case "get-booking": {
          Property p = own(r.tail, u);
          List<Booking> l = store.bookings.values().stream().filter(b -> b.propertyId == p.id && !b.draft)
              .sorted(Comparator.comparing((Booking b) -> b.startDate)).toList();
          for (Booking b : l) if (!store.conversations.containsKey(b.requestId)) { // a thread to message the guest on ("message guest")
            Conversation c = conversation(p, store.users.getOrDefault(b.travellerId, new User()), "request_chat");
            c.bookingId = b.id; b.requestId = c.id;
          }
          return yes("data", map(l, b -> {
            User t = store.users.getOrDefault(b.travellerId, new User());
            return with(bookingJson(b), "traveller_image", url(t.profileImage), "traveller_name", (t.firstName + " " + t.lastName).trim(),
                "chat_key", store.conversations.get(b.requestId).chatKey);
          }));
        }
        case "owner/booking-details": {
          Booking b = hostBooking(r, "id");
          User t = store.users.getOrDefault(b.travellerId, new User());
          JsonObject d = with(bookingJson(b), "traveller_mobile", b.phoneNumber.isEmpty() ? t.phone : b.phoneNumber,
              "traveller_fname", b.firstName.isEmpty() ? t.firstName : b.firstName, "traveller_lname", b.lastName.isEmpty() ? t.lastName : b.lastName,
              "traveller_image", url(t.profileImage));
          Property p = store.properties.getOrDefault(b.propertyId, new Property());
          return yes("data", d, "review_count", String.valueOf(store.reviewCount(p)), "rating_count", store.rating(p));
        }
        case "cancel-reservation": {
          Booking b = hostBooking(r, "id");
          if (b.status > 4 || LocalDate.parse(b.endDate).isBefore(LocalDate.now())) throw new Fail("This booking can no longer be cancelled");
          b.status = 5;
          return yes("success_message", "Booking cancelled");
        }
        case "request-fare": return requestFare(r);
        default: throw new Fail("Unknown endpoint: " + r.route);
      }
    } catch (Fail | IllegalArgumentException e) {
      return m("status", "FAILURE", "error_message", e.getMessage(), "message", e.getMessage()); // neither "SUCCESS" nor "true"
    }
  }

  // ------------------------------------------------------------ JSON views
  static Map<String, Object> m(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }
  static Map<String, Object> ok(Object... kv) { Map<String, Object> m = m("status", "SUCCESS"); m.putAll(m(kv)); return m; }
  static Map<String, Object> yes(Object... kv) { Map<String, Object> m = m("status", "true"); m.putAll(m(kv)); return m; }
  static <T> List<Object> map(Collection<T> c, Function<T, Object> f) { return c.stream().map(f).toList(); }
  static JsonPrimitive number(Double d) { return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d); }
  /** A record's fields under their snake_case names (as the app names them), then the given keys added or replaced. */
  static JsonObject obj(Object record, Object... kv) { return with(GSON.toJsonTree(record).getAsJsonObject(), kv); }
  static JsonObject with(JsonObject o, Object... kv) { m(kv).forEach((k, v) -> o.add(k, GSON.toJsonTree(v))); return o; }
  String url(String file) { return file == null || file.isEmpty() ? "" : file.startsWith("http") ? file : origin + "/images/" + file; }
  String cover(Property p) { return p.photos.isEmpty() ? "" : url(p.photos.get(0).file); }
  List<Object> photoUrls(Property p) { return map(p.photos, ph -> m("id", ph.id, "image_url", url(ph.file))); }
  /** iso: yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, shown in the pattern a screen parses. */
  static String fmt(String iso, String pattern) {
    if (iso == null || iso.isEmpty()) return "";
    return java.time.LocalDateTime.parse(iso.length() == 10 ? iso + "T00:00" : iso.replace(' ', 'T')).format(DateTimeFormatter.ofPattern(pattern));
  }
  static String time(String hhmm) { return hhmm.matches("\\d{1,2}:\\d{2}") ? (hhmm.length() == 4 ? "0" : "") + hhmm + ":00" : "00:00:00"; }

  Map<String, Object> profile(User u) {
    return m("id", u.id, "phone", u.phone, "email", u.email, "first_name", u.firstName, "last_name", u.lastName, "profile_image", url(u.profileImage),
        "address", u.address, "languages_known", u.languagesKnown, "gender", u.gender, "date_of_birth", u.dateOfBirth,
        "about_me", u.aboutMe, "created_at", fmt(u.createdAt, "dd/MM/yyyy HH:mm:ss"));
  }
  JsonObject review(Review v) { return obj(v, "created_at", fmt(v.createdAt, "dd/MM/yyyy HH:mm:ss")); }
  /** PropertySummary / PropertyCard: what every list of places reads (on top of every field of the place). */
  JsonObject card(Property p, User u) {
    return obj(p, "property_id", p.id, "total_guests", p.guestCount, "total_beds", p.bedCount, "property_category", p.propertyType,
        "property_rating", store.rating(p), "raters_count", store.reviewCount(p), "is_favourite", store.isFavourite(u, p) ? "1" : "0",
        "is_instant", p.bookingType, "image_url", cover(p), "property_images", photoUrls(p), "photos", photoUrls(p));
  }
  List<Object> cards(List<Property> l, User u) { return map(l, p -> card(p, u)); }
  /** The host's edit screens: property_bedrooms are the beds as stored. */
  JsonObject hostProperty(Property p) {
    return obj(p, "property_room", List.of(m("bedroom_count", p.bedroomCount, "bathroom_count", p.bathroomCount)),
        "property_bedrooms", p.beds, "is_extra_guest", p.extraGuest, "image_url", cover(p), "photos", photoUrls(p));
  }
  /** One booking for both sides: its fields, plus the names the screens read (fees are the booking's amounts). */
  JsonObject bookingJson(Booking b) {
    Property p = store.properties.getOrDefault(b.propertyId, new Property());
    return obj(b, "booking_id", b.id, "booking_status", b.status, "title", p.title, "location", p.location, "number_of_nights", b.nights,
        "total_guests", b.adults, "child_count", b.children, "cleaning_fee", b.cleaningFare, "city_fee", b.cityFare);
  }
  JsonObject trip(Booking b) {
    Property p = store.properties.getOrDefault(b.propertyId, new Property());
    User o = store.users.getOrDefault(b.ownerId, new User());
    return with(bookingJson(b), "cancellation_policy", p.cancellationPolicy, "lat", p.lat, "lng", p.lng, "images", m("image_url", cover(p)),
        "owner_image", url(o.profileImage), "owner_fname", o.firstName, "owner_lname", o.lastName, "phone", o.phone,
        "check_in", p.checkIn, "check_out", p.checkOut, "start_date", fmt(b.startDate + " " + time(p.checkIn), "yyyy/MM/dd HH:mm:ss"),
        "end_date", fmt(b.endDate + " " + time(p.checkOut), "yyyy/MM/dd HH:mm:ss"));
  }

  // ------------------------------------------------------------ account
  private Object login(Req r) {
    int type = r.i("type");
    User u;
    if (type == 1) {
      String phone = r.p("phone").replaceAll("[^0-9]", "");
      if (phone.length() < 6) throw new Fail("Please enter a valid mobile number");
      u = store.users.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElseGet(store::newUser);
      u.phone = phone;
      u.otp = store.otp(phone);
      u.otpPending = true;
    } else if (type == 2 || type == 3) {
      String sid = r.p(type == 2 ? "gmail_id" : "fb_id"), email = r.p("email");
      if (sid.isEmpty() && email.isEmpty()) throw new Fail("We could not sign you in, please try again");
      u = store.users.values().stream().filter(x -> !sid.isEmpty() && sid.equals(type == 2 ? x.gmailId : x.fbId)).findFirst()
          .or(() -> store.users.values().stream().filter(x -> !email.isEmpty() && email.equalsIgnoreCase(x.email)).findFirst())
          .orElseGet(store::newUser);
      if (type == 2) u.gmailId = sid; else u.fbId = sid;
      if (u.email.isEmpty()) u.email = email;
      String[] name = r.p("name").split("\\s+", 2);
      if (u.firstName.isEmpty()) { u.firstName = name[0]; u.lastName = name.length > 1 ? name[1] : ""; }
      if (u.gender.isEmpty()) u.gender = r.p("gender");
    } else throw new Fail("Unknown login type");
    u.loginType = type;
    u.userType = r.i("user_type");
    if (!r.p("device_token").isEmpty()) u.deviceToken = r.p("device_token");
    Map<String, Object> data = profile(u);
    data.put("auth_token", u.authToken);
    return m("status", type == 1 ? "Waiting for OTP" : "SUCCESS", "is_old_user", u.registered ? "1" : "0",
        "message", type == 1 ? "An OTP has been sent to " + u.phone : "Logged in successfully", "data", data,
        "client_settings", m("currency_icon", store.settings.currencyIcon));
  }

  private Object otpVerify(Req r) {
    User u = r.user;
    if (!r.p("id").isEmpty() && r.i("id") != u.id) throw new Fail("This OTP is for another account");
    if (!u.otpPending) return ok("message", "Your mobile number is already verified");
    if (!r.p("otp").equals(u.otp)) throw new Fail("The OTP you entered is incorrect");
    u.otpPending = false;
    u.otp = null;
    return ok("message", "OTP verified successfully", "is_old_user", u.registered ? "1" : "0");
  }

  private Object updateProfile(Req r) {
    User u = r.user;
    String email = r.p("email"), phone = r.p("phone").replaceAll("[^0-9]", "");
    if (r.p("first_name").isEmpty()) throw new Fail("Please enter your first name");
    if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address");
    if (!phone.isEmpty() && store.users.values().stream().anyMatch(x -> x != u && phone.equals(x.phone)))
      throw new Fail("This mobile number belongs to another account");
    Upload f = r.files.get("profile_image");
    boolean img = f != null && f.bytes().length > 0;
    if (img && imageExt(f.bytes()) == null) throw new Fail("The profile picture is not an image");
    u.firstName = r.p("first_name");
    if (r.params.containsKey("last_name")) u.lastName = r.p("last_name");
    if (r.params.containsKey("email")) u.email = email;
    if (r.params.containsKey("phone")) u.phone = phone;
    if (r.params.containsKey("address")) u.address = r.p("address");
    if (r.params.containsKey("languages_known")) u.languagesKnown = r.p("languages_known");
    if (r.params.containsKey("date_of_birth")) u.dateOfBirth = r.p("date_of_birth");
    if (r.params.containsKey("gender")) u.gender = r.p("gender");
    if (img) u.profileImage = store.saveImage("user" + u.id, imageExt(f.bytes()), f.bytes());
    u.registered = true;
    return ok("message", "Profile updated successfully", "data", profile(u));
  }

  // ------------------------------------------------------------ browse
  private Object homeListings(Req r) {
    List<Property> all = store.published();
    all.sort(Comparator.comparingDouble((Property p) -> -store.rating(p)).thenComparingInt(p -> -store.reviewCount(p)));
    Map<String, List<Property>> byCity = new LinkedHashMap<>();
    for (Property p : all) byCity.computeIfAbsent(p.city.isEmpty() ? p.location : p.city, k -> new ArrayList<>()).add(p);
    List<Object> cities = new ArrayList<>();
    byCity.forEach((city, ps) -> cities.add(m("title", city, "city", city,
        "location", String.join(", ", new LinkedHashSet<>(List.of(city, ps.get(0).state, ps.get(0).country))),
        "lat", ps.stream().mapToDouble(p -> p.lat).average().orElse(0), "lng", ps.stream().mapToDouble(p -> p.lng).average().orElse(0),
        "image_url", cover(ps.get(0)), "property_count", ps.size())));
    return ok("data", m("popular_properties", cards(all.subList(0, Math.min(10, all.size())), r.user), "cities", cities));
  }

  private Object search(Req r) {
    String text = r.tail.trim();
    boolean geo = !r.p("lat").isEmpty() && !(r.d("lat") == 0 && r.d("lng") == 0);
    List<Property> l = store.search(text, geo ? r.d("lat") : null, geo ? r.d("lng") : null, 50);
    Comparator<Property> c = r.p("rating").equals("1") ? Comparator.comparingDouble(p -> -store.rating(p))
        : r.p("reviews").equals("1") ? Comparator.comparingInt(p -> -store.reviewCount(p))
        : r.p("price_asc").equals("1") ? Comparator.comparingDouble(p -> p.pricePerNight)
        : r.p("price_desc").equals("1") ? Comparator.comparingDouble(p -> -p.pricePerNight)
        : r.p("bed_asc").equals("1") ? Comparator.comparingInt(p -> p.bedCount)
        : r.p("bed_desc").equals("1") ? Comparator.comparingInt(p -> -p.bedCount) : null;
    if (c != null) l.sort(c);
    if (!text.isEmpty()) store.addRecent(r.user.id, text, r.d("lat"), r.d("lng"));
    if (l.isEmpty()) return m("status", "FAILED", "message", "No places found" + (text.isEmpty() ? "" : " for " + text), "data", List.of());
    return ok("data", cards(l, r.user));
  }

  private Object property(Req r) {
    Property p = store.properties.get(toInt(r.tail));
    if (p == null || (!p.published && p.userId != r.user.id)) throw new Fail("This place is not available");
    User o = store.users.getOrDefault(p.userId, new User());
    List<Review> reviews = store.reviewsOf(List.of(p.id));
    JsonObject d = with(card(p, r.user), "check_in_time", p.checkIn, "check_out_time", p.checkOut,
        "cleaning_fee_type", feeCode(p.cleaningFeeType), "extra_guest", leadingInt(p.extraGuest),
        "first_name", o.firstName, "last_name", o.lastName, "profile_image", url(o.profileImage), "languages_known", o.languagesKnown,
        "bed_list", map(p.beds.stream().filter(b -> b.count > 0).toList(), b -> m("is_common_space", b.isCommonSpace,
            "bedroom_number", b.bedroomNumber, "icon_url", url(store.settings.bedIcon), "count", b.count, "bed_type", bedLabel(b.bedType))),
        "reviews", map(reviews, this::review),
        "amenties", map(p.amenities, n -> m("amenties_name", n, "amenties_icon", url(store.amenities.stream()
            .filter(a -> a.name.equalsIgnoreCase(n)).map(a -> a.icon).findFirst().orElse("")))),
        "property_booking", map(store.bookings.values().stream().filter(b -> b.propertyId == p.id && holds(b)).toList(),
            b -> m("start_date", fmt(b.startDate, "dd/MM/yyyy HH:mm:ss"), "end_date", fmt(b.endDate, "dd/MM/yyyy HH:mm:ss"))));
    if (!reviews.isEmpty()) d.add("review", review(reviews.get(0)));
    return ok("data", d, "properties_near", cards(store.published().stream().filter(q -> q.id != p.id && distanceKm(p.lat, p.lng, q.lat, q.lng) <= 100)
        .sorted(Comparator.comparingDouble(q -> distanceKm(p.lat, p.lng, q.lat, q.lng))).limit(10).toList(), r.user));
  }
  static String bedLabel(String t) { return Character.toUpperCase(t.charAt(0)) + t.substring(1).replace("_bed", " Bed"); } // double_bed -> Double Bed

  private Object ownerDetails(Req r) {
    User o = store.users.get(toInt(r.tail));
    if (o == null) throw new Fail("Host not found");
    List<Property> props = store.published().stream().filter(p -> p.userId == o.id).toList();
    List<Review> reviews = store.reviewsOf(props.stream().map(p -> p.id).toList());
    Map<String, Object> d = profile(o);
    d.put("reviews", map(reviews, this::review));
    if (!reviews.isEmpty()) d.put("review", review(reviews.get(0)));
    return ok("data", d, "property_list", cards(props, r.user));
  }

  private Object inbox(Req r, boolean asOwner) {
    List<Object> rows = map(store.conversations.values().stream().filter(c -> (asOwner ? c.ownerId : c.travellerId) == r.user.id)
        .sorted(Comparator.comparing((Conversation c) -> c.updatedAt).reversed()).toList(), c -> {
      User other = store.users.getOrDefault(asOwner ? c.travellerId : c.ownerId, new User());
      Property p = store.properties.getOrDefault(c.propertyId, new Property());
      Map<String, Object> who = m("first_name", other.firstName, "last_name", other.lastName, "profile_image", url(other.profileImage),
          "updated_at", c.updatedAt);
      JsonObject row = obj(c, "request_id", c.id, "title", p.title, "created_at", c.updatedAt, "owner", List.of(who));
      who.forEach((k, v) -> row.add(k, GSON.toJsonTree(v))); // the host reads the traveller at the top
      return row;
    });
    return asOwner ? yes("data", rows) : ok("results", rows); // the traveller's list is "results", its other side is in "owner"
  }

  private Conversation conversation(Property p, User u, String key) {
    Conversation c = new Conversation();
    c.id = store.nextId(); c.ownerId = p.userId; c.travellerId = u.id; c.propertyId = p.id; c.chatKey = key;
    c.createdAt = c.updatedAt = now();
    store.conversations.put(c.id, c);
    return c;
  }

  // ------------------------------------------------------------ booking
  private Property bookable(Req r) {
    Property p = store.properties.get(r.i("property_id"));
    if (p == null || !p.published) throw new Fail("This place is not available");
    if (p.userId == r.user.id) throw new Fail("You cannot book your own place");
    return p;
  }
  private Booking booking(String id, User u, boolean eitherSide) {
    Booking b = store.bookings.get(toInt(id));
    if (b == null || !(b.travellerId == u.id || (eitherSide && b.ownerId == u.id))) throw new Fail("Booking not found");
    return b;
  }
  private Booking hostBooking(Req r, String key) {
    Booking b = store.bookings.get(r.i(key));
    if (b == null || b.ownerId != r.user.id || b.draft) throw new Fail("Booking not found");
    return b;
  }

  /** The instant-booking quote: a draft booking that payment-done confirms. */
  private Object createBooking(Req r) {
    Property p = bookable(r);
    if (p.bookingType != 1) throw new Fail("This place takes booking requests only");
    Booking b = store.newBooking(p, r.user, parseDate(r.p("check_in")), parseDate(r.p("check_out")), r.i("adults_count"), r.i("childs_count"), 1);
    b.draft = true;
    JsonObject quote = obj(b, "property_booking_id", b.id, "week_end_days", b.weekendNights, "price_per_extra_guest", b.pricePerExtraGuest);
    return ok("message", "Your trip is priced", "data", quote, "pricing_details", quote); // both read by name; the app parses ints in them
  }

  /** request-to-book (a request waiting for the host's invoice) and the unused instant-book (fills in an instant
   *  quote's guest details, or makes one); both open a request_chat thread. */
  private Object book(Req r, int instant) {
    Property p = bookable(r);
    Booking b = instant == 1 ? store.bookings.get(r.i("booking_id")) : null;
    if (b == null || b.travellerId != r.user.id || b.propertyId != p.id) {
      b = store.newBooking(p, r.user, parseDate(r.p("start_date")), parseDate(r.p("end_date")), r.i("guest_count"), r.i("child_count"), instant);
      b.draft = instant == 1;
    }
    if (!r.p("first_name").isEmpty()) b.firstName = r.p("first_name");
    if (!r.p("last_name").isEmpty()) b.lastName = r.p("last_name");
    if (!r.p("email").isEmpty()) b.email = r.p("email");
    if (!r.p("phone_number").isEmpty()) b.phoneNumber = r.p("phone_number");
    b.message = r.p("message");
    Conversation c = b.requestId > 0 ? store.conversations.get(b.requestId) : conversation(p, r.user, "request_chat");
    c.bookingId = b.id; c.message = b.message; c.updatedAt = now();
    b.requestId = c.id;
    return ok("message", instant == 1 ? "Booking details saved" : "Booking request sent", "request_id", c.id, "owner_id", p.userId, "booking_id", b.id);
  }

  private Object paymentDone(Req r) {
    Booking b = booking(r.p("booking_id"), r.user, false);
    if (b.paid) throw new Fail("This booking is already paid");
    if (b.status == 5 || b.status == 6) throw new Fail("This booking was cancelled");
    if (b.isInstant == 1) {
      if (b.status != 1) throw new Fail("This booking cannot be paid");
      if (!store.available(store.properties.get(b.propertyId), LocalDate.parse(b.startDate), LocalDate.parse(b.endDate), b.id))
        throw new Fail("Sorry, these dates have just been booked");
    } else if (b.status != 2) throw new Fail(b.status == 4 ? "This request has expired" : "The host has not sent an invoice yet");
    b.draft = false; b.paid = true; b.status = 3;
    return yes("message", "Payment done successfully", "success_message", "Payment done successfully", "booking_id", b.id);
  }

  private Object addPayoutMethod(Req r) {
    PayoutMethod x = new PayoutMethod();
    x.type = r.i("type");
    x.payPalEmail = r.p("pay_pal_email"); x.bankName = r.p("bank_name"); x.accountNumber = r.p("account_number"); x.ifscCode = r.p("ifsc_code"); x.name = r.p("name");
    if (x.type == 1 && !x.payPalEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid PayPal email");
    if (x.type == 2 && (x.bankName.isEmpty() || x.accountNumber.isEmpty() || x.ifscCode.isEmpty() || x.name.isEmpty()))
      throw new Fail("Please fill in every bank detail");
    if (x.type != 1 && x.type != 2) throw new Fail("Unknown payment method");
    x.id = store.nextId(); x.userId = r.user.id;
    x.isDefault = store.payoutMethods.values().stream().noneMatch(y -> y.userId == x.userId);
    store.payoutMethods.put(x.id, x);
    return ok("message", "Payment method added", "id", x.id);
  }

  // ------------------------------------------------------------ host
  private Property own(String id, User u) {
    Property p = store.properties.get(toInt(id));
    if (p == null || p.userId != u.id) throw new Fail("Listing not found");
    return p;
  }

  /** on_stage is the last step done in the checklist's order: 1 location, 2 basics, 3 description, 6 amenities, 4 pricing, 5 photos. */
  static int later(int onStage, int step) { return "123645".indexOf('0' + step) > "123645".indexOf('0' + onStage) ? step : onStage; }

  /** Steps 1 location, 2 basics, 3 description, 4 pricing; an empty property_id at step 1 makes the listing. */
  private Object addProperty(Req r) {
    int stage = toInt(r.tail);
    String miss = switch (stage) { // checked first, so that a refused first step makes nothing
      case 1 -> r.p("lat").isEmpty() || r.p("lng").isEmpty() ? "Please pin your place on the map"
          : r.p("address").isEmpty() && r.p("location").isEmpty() ? "Please enter the address" : r.p("city").isEmpty() ? "Please enter the city" : null;
      case 2 -> r.i("guest_count") < 1 ? "Please enter how many guests can stay"
          : r.p("property_type").isEmpty() || r.p("room_type").isEmpty() ? "Please choose the property and room type" : null;
      case 3 -> r.p("title").isEmpty() ? "Please enter a title" : null;
      case 4 -> r.d("price_per_night") <= 0 ? "Please enter the nightly price" : null;
      default -> "Unknown step " + r.tail;
    };
    if (miss != null) throw new Fail(miss);
    String pid = r.p("property_id");
    if ((pid.isEmpty() || pid.equals("0")) && stage != 1) throw new Fail("Please add the location of your place first");
    Property p = pid.isEmpty() || pid.equals("0") ? store.newProperty(r.user) : own(pid, r.user);
    if (stage == 1) {
      p.country = r.p("country"); p.address = r.p("address"); p.state = r.p("state"); p.city = r.p("city"); p.lat = r.d("lat"); p.lng = r.d("lng");
      p.location = r.p("location").isEmpty() ? p.address : r.p("location"); p.unitBuilding = r.p("unit_building"); p.zipCode = r.p("zip_code");
    } else if (stage == 2) {
      p.bedroomCount = r.i("no_of_bedrooms"); p.bathroomCount = r.d("bathroom_count"); p.propertyType = r.p("property_type");
      p.guestCount = r.i("guest_count"); p.roomType = r.p("room_type"); p.deviceType = r.p("device_type"); p.propertySize = r.p("property_size");
      p.beds = new ArrayList<>();
      for (String t : BED_TYPES) { // per-bedroom counts, index 0 = bedroom 1
        List<String> counts = r.params.getOrDefault(t, List.of());
        for (int i = 0; i < counts.size(); i++) if (toInt(counts.get(i)) > 0) p.beds.add(new Bed(0, i + 1, t, toInt(counts.get(i))));
      }
      String[] common = r.p("common").split(","); // "double,queen,single,sofa,bunk"
      for (int i = 0; i < common.length && i < BED_TYPES.length; i++) if (toInt(common[i]) > 0) p.beds.add(new Bed(1, 0, BED_TYPES[i], toInt(common[i])));
      p.bedCount = r.p("bed_count").isEmpty() ? p.beds.stream().mapToInt(b -> b.count).sum() : r.i("bed_count");
    } else if (stage == 3) {
      p.title = r.p("title"); p.description = r.p("description");
    } else {
      p.pricePerNight = r.d("price_per_night"); p.priceMoreThanOneWeek = r.d("price_more_than_one_week");
      p.priceMoreThanOneMonth = r.d("price_more_than_one_month"); p.pricePerWeekend = r.d("price_per_weekend");
      p.weekendDays = r.p("weekend_days"); p.tax = r.d("tax"); p.cleaningFee = r.d("cleaning_fee"); p.cleaningFeeType = r.p("cleaning_fee_type");
      p.cityFee = r.d("city_fee"); p.cityFeeType = r.p("city_fee_type"); p.pricePerExtraGuest = r.d("price_per_extra_guest");
      p.extraGuest = r.p("extra_guest"); p.securityDeposit = r.d("security_deposit"); p.checkIn = r.p("check_in"); p.checkOut = r.p("check_out");
      p.cancellationPolicy = r.p("cancellation_policy"); p.minDays = r.i("min_days"); p.bookingType = r.i("booking_type") == 1 ? 1 : 0;
    }
    p.onStage = later(p.onStage, stage);
    Map<String, Object> data = m("id", p.id, "on_stage", p.onStage);
    return stage == 4 ? yes("success_message", "Pricing saved", "data", data) : ok("message", "Saved", "data", data);
  }

  /** The host's invoice for a request: its amounts replace the quote's and price it anew; the traveller then pays it. */
  private Object requestFare(Req r) {
    Booking b = hostBooking(r, "booking_id");
    if (b.isInstant != 0 || (b.status != 1 && b.status != 4)) throw new Fail("This booking cannot be invoiced");
    LocalDate in = parseDate(r.p("check_in")), out = parseDate(r.p("check_out"));
    if (in == null || out == null) { in = LocalDate.parse(b.startDate); out = LocalDate.parse(b.endDate); }
    if (!out.isAfter(in) || in.isBefore(LocalDate.now())) throw new Fail("Please check the dates");
    if (!store.available(store.properties.get(b.propertyId), in, out, b.id)) throw new Fail("The place is not available on these dates");
    b.startDate = in.toString(); b.endDate = out.toString();
    b.nights = (int) (out.toEpochDay() - in.toEpochDay()); b.totalDays = b.nights + 1;
    if (!r.p("price_per_night").isEmpty()) b.pricePerNight = b.singleDayFare = r.d("price_per_night");
    if (!r.p("price_per_extra_guest").isEmpty()) b.pricePerExtraGuest = r.d("price_per_extra_guest");
    if (r.i("guest_count") > 0) b.adults = r.i("guest_count");
    if (!r.p("cleaning_fee").isEmpty()) b.cleaningFare = r.d("cleaning_fee");
    if (!r.p("city_fee").isEmpty()) b.cityFare = r.d("city_fee");
    b.calcPrice = r2(b.pricePerNight * b.nights);
    store.total(b, store.properties.get(b.propertyId));
    b.status = 2;
    return yes("success_message", "Invoice sent", "data", bookingJson(b));
  }
}

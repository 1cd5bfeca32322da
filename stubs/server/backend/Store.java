// Stand-in for the app's REST backend, which can't be had here: its in-memory data and rules (fares,
// booking states, search, filter). Tests may seed and read these public fields directly.
package backend;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.TextStyle;
import java.util.*;
import java.util.stream.*;

public class Store {
  public static class Settings {
    public String clientId = "YOUR_CLIENT_ID", currencyIcon = "$", bedIcon = "grey.png";
    public double serviceFeePercent = 10, initialPayPercent = 100;
  }
  public static class User {
    public int id, userType, loginType;
    public String authToken, phone = "", email = "", firstName = "", lastName = "", gender = "", dateOfBirth = "",
        address = "", languagesKnown = "", aboutMe = "", profileImage = "", fbId = "", gmailId = "", deviceToken = "", createdAt;
    public String otp;                // the OTP sent at phone login, until otp-verify
    public boolean otpPending;        // phone login done, otp-verify not yet: other calls are refused
    public boolean registered = true; // profile completed (is_old_user); false for users made at login
  }
  public static class Bed {
    public int isCommonSpace, bedroomNumber, count;
    public String bedType;          // double_bed, queen_bed, single_bed, sofa_bed, bunk_bed
    public Bed() {}
    public Bed(int common, int bedroom, String type, int count) { isCommonSpace = common; bedroomNumber = bedroom; bedType = type; this.count = count; }
  }
  public static class Photo {
    public int id; public String file; // file: a key of Store.images
    public Photo() {}
    public Photo(int id, String file) { this.id = id; this.file = file; }
  }
  public static class Property {
    public int id, userId, onStage, guestCount, bedroomCount, bedCount, minDays, bookingType;
    public boolean published;
    public String country = "", state = "", city = "", address = "", unitBuilding = "", zipCode = "", location = "",
        propertyType = "", roomType = "", propertySize = "", deviceType = "", title = "", description = "",
        weekendDays = "Saturday", cleaningFeeType = "Single Fee", cityFeeType = "Single Fee", extraGuest = "",
        checkIn = "", checkOut = "", cancellationPolicy = "", createdAt;
    public double lat, lng, bathroomCount, pricePerNight, priceMoreThanOneWeek, priceMoreThanOneMonth, pricePerWeekend,
        tax, cleaningFee, cityFee, pricePerExtraGuest, securityDeposit;
    public List<Bed> beds = new ArrayList<>();
    public List<String> amenities = new ArrayList<>();
    public List<Photo> photos = new ArrayList<>(); // the first is the cover
  }
  public static class Amenity { public int id; public String name, icon; }
  public static class Policy { public String title, description; }
  public static class Review {
    public int id, propertyId, reviewerId;
    public String reviewerFirstName = "", reviewerLastName = "", reviewTitle = "", review = "", createdAt;
    public double reviewRating;
  }
  /** Status codes: 1 waiting (owner / payment), 2 invoice sent, 3 paid, 4 expired, 5 cancelled by owner,
   *  6 cancelled by traveller, 7 completed, 8 completed with deposit to refund, 11 refund requested, 12 refunded. */
  public static class Booking {
    public int id, propertyId, travellerId, ownerId, isInstant, status = 1, adults, children, nights, totalDays, weekendNights, minGuests, requestId;
    public boolean draft, paid;      // draft: an instant-booking quote not paid yet (hidden from lists, blocks nothing)
    public String startDate, endDate; // yyyy-MM-dd, check-out day is endDate
    public String firstName = "", lastName = "", email = "", phoneNumber = "", message = "", createdAt, cleaningFeeType = "", cityFeeType = "";
    public double pricePerNight, pricePerWeekend, pricePerExtraGuest, securityDeposit, cleaningFee, cityFee,
        singleDayFare, calcPrice, extraGuestFare, cleaningFare, cityFare, taxAmount, serviceFare, serviceAmount, initialPay, totalAmount;
  }
  public static class PayoutMethod {
    public int id, userId, type; // 1 PayPal, 2 bank
    public String payPalEmail = "", bankName = "", accountNumber = "", ifscCode = "", name = "";
    public boolean isDefault;
  }
  public static class Conversation {
    public int id, ownerId, travellerId, propertyId, bookingId;
    public String chatKey, message = "", createdAt, updatedAt; // chatKey: personal_chat or request_chat
  }
  public static class Enquiry { public int id, userId; public String startDate, endDate, message, createdAt; }
  public static class RecentLocation { public String location, name; public double lat, lng; }

  public Settings settings = new Settings();
  public final Map<Integer, User> users = new LinkedHashMap<>();
  public final Map<Integer, Property> properties = new LinkedHashMap<>();
  public final Map<Integer, Booking> bookings = new LinkedHashMap<>();
  public final Map<Integer, Set<Integer>> favourites = new HashMap<>();       // user id -> property ids
  public final Map<Integer, PayoutMethod> payoutMethods = new LinkedHashMap<>();
  public final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
  public final List<Enquiry> enquiries = new ArrayList<>();
  public final Map<Integer, List<RecentLocation>> recentLocations = new HashMap<>();
  public final Map<String, byte[]> images = new HashMap<>();                    // file name -> bytes, served at /images/<name>
  public final List<Amenity> amenities = new ArrayList<>();
  public final List<String> roomTypes = new ArrayList<>();
  public final List<Policy> cancellationPolicies = new ArrayList<>();
  public final List<Review> reviews = new ArrayList<>();
  private int seq = 1000;
  private final Random random = new Random();

  static class Seed {
    Settings settings; List<User> users; List<Property> properties; List<Amenity> amenities; List<String> roomTypes;
    List<Policy> cancellationPolicies; List<Review> reviews;
  }

  /** stubs/server/seed.json from the working directory, else the file named by -Dbackend.seed. */
  public static Path seedPath() {
    Path p = Paths.get("stubs/server/seed.json");
    if (Files.isRegularFile(p)) return p;
    String prop = System.getProperty("backend.seed");
    if (prop != null && Files.isRegularFile(Paths.get(prop))) return Paths.get(prop);
    throw new IllegalStateException("seed.json not found: run from the project root or set -Dbackend.seed");
  }

  /** Loads the seed file, and the images in the images/ folder beside it. */
  public static Store load(Path seedFile) {
    try {
      Seed s = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
          .fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
      Store st = new Store();
      if (s.settings != null) st.settings = s.settings;
      int max = 0;
      for (User u : nn(s.users)) { if (u.authToken == null) u.authToken = st.token(); st.users.put(u.id, u); max = Math.max(max, u.id); }
      for (Property p : nn(s.properties)) {
        st.properties.put(p.id, p); max = Math.max(max, p.id);
        for (Photo ph : p.photos) max = Math.max(max, ph.id);
      }
      for (Amenity a : nn(s.amenities)) { st.amenities.add(a); max = Math.max(max, a.id); }
      for (Review r : nn(s.reviews)) { st.reviews.add(r); max = Math.max(max, r.id); }
      st.roomTypes.addAll(nn(s.roomTypes));
      st.cancellationPolicies.addAll(nn(s.cancellationPolicies));
      st.seq = Math.max(st.seq, max + 1);
      Path dir = seedFile.toAbsolutePath().getParent().resolve("images");
      if (Files.isDirectory(dir)) try (Stream<Path> files = Files.list(dir)) {
        for (Path f : files.toList()) st.images.put(f.getFileName().toString(), Files.readAllBytes(f));
      }
      return st;
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }
  private static <T> List<T> nn(List<T> l) { return l == null ? List.of() : l; }

  /** One id space for every kind of record. */
  public synchronized int nextId() { return seq++; }
  String token() { return UUID.randomUUID().toString().replace("-", ""); }
  /** A new one-time code, sent by SMS: here the console stands in for the SMS gateway. */
  String otp(String phone) {
    String otp = String.format("%04d", random.nextInt(10000));
    System.out.println("SMS to " + phone + ": your OTP is " + otp);
    return otp;
  }
  public static String now() { return LocalDateTime.now().withNano(0).toString().replace('T', ' '); }

  public User auth(String id, String token) {
    User u = users.get(toInt(id));
    return u != null && token != null && token.equals(u.authToken) ? u : null;
  }
  public User newUser() {
    User u = new User(); u.id = nextId(); u.authToken = token(); u.createdAt = now(); u.registered = false;
    users.put(u.id, u); return u;
  }
  public Property newProperty(User owner) {
    Property p = new Property(); p.id = nextId(); p.userId = owner.id; p.createdAt = now();
    properties.put(p.id, p); return p;
  }
  public String saveImage(String prefix, String ext, byte[] bytes) {
    String name = prefix + "_" + nextId() + "." + ext; images.put(name, bytes); return name;
  }
  public static String imageExt(byte[] b) {
    if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
    if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
    return b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? "gif" : null;
  }

  // ---- reviews and favourites
  public List<Review> reviewsOf(Collection<Integer> propertyIds) { // latest first
    return reviews.stream().filter(r -> propertyIds.contains(r.propertyId))
        .sorted(Comparator.comparing((Review r) -> String.valueOf(r.createdAt)).reversed()).toList();
  }
  public int reviewCount(Property p) { return reviewsOf(List.of(p.id)).size(); }
  public double rating(Property p) {
    return Math.round(reviewsOf(List.of(p.id)).stream().mapToDouble(r -> r.reviewRating).average().orElse(0) * 10) / 10.0;
  }
  public boolean isFavourite(User u, Property p) { return u != null && favourites.getOrDefault(u.id, Set.of()).contains(p.id); }

  // ---- booking rules
  static boolean holds(Booking b) { return !b.draft && b.status != 4 && b.status != 5 && b.status != 6; }

  public boolean available(Property p, LocalDate in, LocalDate out, int exceptBookingId) {
    return bookings.values().stream().noneMatch(b -> b.propertyId == p.id && b.id != exceptBookingId && holds(b)
        && LocalDate.parse(b.startDate).isBefore(out) && LocalDate.parse(b.endDate).isAfter(in));
  }

  /** Checks a stay and makes a booking with its fare; throws IllegalArgumentException with the reason. */
  public Booking newBooking(Property p, User u, LocalDate in, LocalDate out, int adults, int children, int instant) {
    if (in == null || out == null) throw new IllegalArgumentException("Please choose your check-in and check-out dates");
    if (!out.isAfter(in)) throw new IllegalArgumentException("Check-out must be after check-in");
    if (in.isBefore(LocalDate.now())) throw new IllegalArgumentException("The check-in date has passed");
    long nights = out.toEpochDay() - in.toEpochDay();
    if (p.minDays > 0 && nights < p.minDays) throw new IllegalArgumentException("The minimum stay here is " + p.minDays + " nights");
    if (adults < 1) throw new IllegalArgumentException("Please add at least one guest");
    if (p.guestCount > 0 && adults + children > p.guestCount) throw new IllegalArgumentException("This place takes at most " + p.guestCount + " guests");
    if (!available(p, in, out, 0)) throw new IllegalArgumentException("The place is not available on these dates");
    Booking b = new Booking();
    b.id = nextId(); b.propertyId = p.id; b.travellerId = u.id; b.ownerId = p.userId; b.isInstant = instant;
    b.startDate = in.toString(); b.endDate = out.toString(); b.adults = adults; b.children = children; b.createdAt = now();
    b.firstName = u.firstName; b.lastName = u.lastName; b.email = u.email; b.phoneNumber = u.phone;
    quote(b, p);
    bookings.put(b.id, b);
    return b;
  }

  /** Fare rules. Nights at the month price (28+ nights) or week price (7+ nights) when set; otherwise each
   *  night on a weekend day (weekend_days) costs price_per_weekend when set, else price_per_night.
   *  Extra guests: adults over min guests (extra_guest) pay price_per_extra_guest each, once a stay. Cleaning and city
   *  fees by their type (Per Night, Per Guest, Per Guest Per Night, else Single Fee; guests = adults).
   *  Tax: tax % of stay + extra guests + fees. Service fee: settings % of stay + extra guests.
   *  Total = all of these; initial payment = initialPayPercent of total + security deposit. */
  public void quote(Booking b, Property p) {
    LocalDate in = LocalDate.parse(b.startDate), out = LocalDate.parse(b.endDate);
    int n = (int) (out.toEpochDay() - in.toEpochDay());
    boolean month = n >= 28 && p.priceMoreThanOneMonth > 0, week = !month && n >= 7 && p.priceMoreThanOneWeek > 0;
    double base = month ? p.priceMoreThanOneMonth : week ? p.priceMoreThanOneWeek : p.pricePerNight, sum = 0;
    int weekend = 0;
    for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
      if (!month && !week && p.pricePerWeekend > 0 && isWeekend(p, d)) { sum += p.pricePerWeekend; weekend++; } else sum += base;
    }
    b.nights = n; b.totalDays = n + 1; b.weekendNights = weekend; b.singleDayFare = base; b.calcPrice = r2(sum);
    b.pricePerNight = p.pricePerNight; b.pricePerWeekend = p.pricePerWeekend; b.pricePerExtraGuest = p.pricePerExtraGuest;
    b.securityDeposit = p.securityDeposit; b.cleaningFee = p.cleaningFee; b.cityFee = p.cityFee;
    b.cleaningFeeType = p.cleaningFeeType; b.cityFeeType = p.cityFeeType;
    b.minGuests = leadingInt(p.extraGuest);
    b.cleaningFare = r2(fee(p.cleaningFee, p.cleaningFeeType, n, b.adults));
    b.cityFare = r2(fee(p.cityFee, p.cityFeeType, n, b.adults));
    total(b, p);
  }
  /** From the booking's stay, extra-guest price, cleaning and city fares: the rest of the fare rules above. */
  public void total(Booking b, Property p) {
    b.extraGuestFare = b.minGuests > 0 ? r2(Math.max(0, b.adults - b.minGuests) * b.pricePerExtraGuest) : 0; // per stay, as PaymentDetailsActivity shows it
    double sub = b.calcPrice + b.extraGuestFare + b.cleaningFare + b.cityFare;
    b.taxAmount = r2(sub * p.tax / 100);
    b.serviceFare = settings.serviceFeePercent;
    b.serviceAmount = r2((b.calcPrice + b.extraGuestFare) * settings.serviceFeePercent / 100);
    b.totalAmount = r2(sub + b.taxAmount + b.serviceAmount);
    b.initialPay = r2(b.totalAmount * settings.initialPayPercent / 100 + b.securityDeposit);
  }
  static boolean isWeekend(Property p, LocalDate d) {
    String day = d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    return Arrays.stream((p.weekendDays == null ? "" : p.weekendDays).split(",")).anyMatch(s -> s.trim().equalsIgnoreCase(day));
  }
  static double fee(double fee, String type, int nights, int guests) {
    switch (feeCode(type)) {
      case "1": return fee * nights;
      case "2": return fee * guests;
      case "3": return fee * nights * guests;
      default: return fee;
    }
  }
  /** Host fee label to the traveller's code: 1 Per Night, 2 Per Guest, 3 Per Night Per Guest, 4 Single Fee. */
  public static String feeCode(String type) {
    String t = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
    if (t.matches("[1-4]")) return t;
    boolean night = t.contains("night"), guest = t.contains("guest");
    return night && guest ? "3" : night ? "1" : guest ? "2" : "4";
  }

  /** Time moves bookings on: unanswered or unpaid requests expire (4) once check-in passes; paid stays
   *  complete (7, or 8 when a deposit is held) after check-out. */
  public void refreshStatuses(LocalDate today) {
    for (Booking b : bookings.values()) {
      if (b.draft) continue;
      if (b.isInstant == 0 && (b.status == 1 || b.status == 2) && LocalDate.parse(b.startDate).isBefore(today)) b.status = 4;
      if (b.status == 3 && LocalDate.parse(b.endDate).isBefore(today)) b.status = b.securityDeposit > 0 ? 8 : 7;
    }
  }

  // ---- search and filter
  public List<Property> published() { return properties.values().stream().filter(p -> p.published).collect(Collectors.toList()); }

  /** Location text ("Calangute, Goa, India") names a place when one of its parts is its city, state or part of its
   *  location; its country counts only when the text names nothing else. */
  public static boolean textMatch(Property p, String text) {
    List<String> parts = Arrays.stream(text.split(",")).map(s -> s.trim().toLowerCase(Locale.ROOT)).filter(s -> !s.isEmpty()).toList();
    boolean onlyCountry = parts.stream().allMatch(s -> s.equalsIgnoreCase(p.country));
    return parts.stream().anyMatch(s -> s.equalsIgnoreCase(p.country) ? onlyCountry
        : s.equalsIgnoreCase(p.city) || s.equalsIgnoreCase(p.state) || p.location.toLowerCase(Locale.ROOT).contains(s));
  }
  public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
  /** Published places named by the text or within radiusKm of lat/lng (null: no point), nearest first. */
  public List<Property> search(String text, Double lat, Double lng, double radiusKm) {
    Comparator<Property> order = lat == null ? Comparator.comparingInt(p -> p.id) : Comparator.comparingDouble(p -> distanceKm(lat, lng, p.lat, p.lng));
    return published().stream().filter(p -> (!text.isBlank() && textMatch(p, text)) || (lat != null && distanceKm(lat, lng, p.lat, p.lng) <= radiusKm))
        .sorted(order).collect(Collectors.toList());
  }
  /** Every criterion is optional (blank, 0 or an empty list means any). */
  public List<Property> filter(String location, LocalDate from, LocalDate to, int guests, int bedrooms, Double minPrice, Double maxPrice,
      List<String> roomTypes, List<String> amenityNames) {
    return published().stream()
        .filter(p -> location.isBlank() || textMatch(p, location))
        .filter(p -> from == null || to == null || !to.isAfter(from) || available(p, from, to, 0))
        .filter(p -> guests <= 0 || p.guestCount >= guests)
        .filter(p -> bedrooms <= 0 || p.bedroomCount >= bedrooms)
        .filter(p -> minPrice == null || p.pricePerNight >= minPrice)
        .filter(p -> maxPrice == null || maxPrice <= 0 || p.pricePerNight <= maxPrice)
        .filter(p -> roomTypes.isEmpty() || roomTypes.stream().anyMatch(t -> t.equalsIgnoreCase(p.roomType) || t.equalsIgnoreCase(p.propertyType)))
        .filter(p -> amenityNames.stream().allMatch(a -> p.amenities.stream().anyMatch(a::equalsIgnoreCase)))
        .toList();
  }
  public void addRecent(int userId, String location, double lat, double lng) {
    List<RecentLocation> l = recentLocations.computeIfAbsent(userId, k -> new ArrayList<>());
    l.removeIf(r -> r.location.equalsIgnoreCase(location));
    RecentLocation r = new RecentLocation(); r.location = location; r.name = location.split(",")[0].trim(); r.lat = lat; r.lng = lng;
    l.add(0, r);
    while (l.size() > 5) l.remove(5);
  }

  // ---- small parsers
  public static int toInt(String s) { try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
  public static double toDouble(String s) {
    try { return Double.parseDouble(s.trim().replaceAll("[^0-9.+-]", "")); } catch (Exception e) { return 0; }
  }
  public static int leadingInt(String s) {
    String d = s == null ? "" : s.trim().replaceAll("^(\\d*).*$", "$1");
    return d.isEmpty() ? 0 : Integer.parseInt(d);
  }
  /** Dates as the app sends them: yyyy-M-d, d/M/yyyy, yyyy/M/d (unpadded or padded). */
  public static LocalDate parseDate(String s) {
    try {
      String[] f = s.trim().split("[-/]");
      if (f.length != 3) return null;
      int a = Integer.parseInt(f[0]), b = Integer.parseInt(f[1]), c = Integer.parseInt(f[2].split(" ")[0]);
      return f[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a);
    } catch (Exception e) { return null; }
  }
  static double r2(double d) { return Math.round(d * 100) / 100.0; }
}

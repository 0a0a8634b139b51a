/*
 * Builds one lookup table, once, while the class is initialised. The table maps each German
 * interface text to its English, Croatian and Turkish forms, and the single instance hands it out
 * through getMap. The static block creates a local HashMap and passes it to the seven part methods
 * in a fixed order; each part adds its entries through put, and only then is the table stored in
 * the static field. Each value is a three-element array in the order English, Croatian, Turkish,
 * and the German text is the key. HashMap.put replaces any value already stored under a key, so
 * when two calls share a key the later one wins.
 */
package com.fenraro.player;

import java.util.HashMap;

/**
 * Übersetzungen für die fest in Fenraro eingebaute Oberfläche (Knöpfe, Menüs,
 * Meldungen, Seiten-Beschriftungen).
 *
 * Schlüssel ist der deutsche Text, zeichengenau. Dazu gehören je drei
 * Übersetzungen: Englisch, Kroatisch, Türkisch.
 * Platzhalter wie {0} oder {1} bleiben in allen Sprachen stehen.
 */
public final class Translations {
    /**
     * Declared above the static block, so Java's textual initialisation order assigns it before
     * the block runs. The block calls part0 to part6 through this reference. If the declaration
     * were moved below the block, INSTANCE would still be null at the first call and class
     * initialisation would fail with a NullPointerException. The private constructor makes this
     * the only instance.
     */
    public static final Translations INSTANCE = new Translations();
    /**
     * Stays null until the last statement of the static block assigns the finished table. After
     * that it is the one object that every getMap call returns. It is final, so it is assigned
     * exactly once.
     */
    private static final HashMap<String, String[]> map;

    static {
        // The table starts at 1024 buckets. With HashMap's default load factor of 0.75, it
        // rehashes only after more than 768 entries are stored. The seven parts add a few hundred
        // keys, so filling the table needs no resize while that stays true.
        HashMap<String, String[]> table = new HashMap<>(1024);
        // The part methods are instance methods, so they are called through INSTANCE. They read no
        // instance state; they write only into the table they are given. They are split into seven
        // calls instead of one long method, and the split has no effect on the result apart from
        // call order.
        INSTANCE.part0(table);
        // Order between the parts matters only when two parts put the same German key. The later
        // part's translations then replace the earlier ones.
        INSTANCE.part1(table);
        INSTANCE.part2(table);
        INSTANCE.part3(table);
        INSTANCE.part4(table);
        // part5 runs before part6. part6 repeats a few keys from earlier parts, so its values are
        // the ones that remain.
        INSTANCE.part5(table);
        // part6 runs last. Its entry for "Aubergine" replaces the one from part4, so the English
        // value returned for that key is "Plum", not "Aubergine". Its repeat of "Wald" stores the
        // same three strings again, so the result for that key is unchanged.
        INSTANCE.part6(table);
        // The field is written only after all seven parts have run. The JVM completes a class's
        // static initialisation before other threads can read its static fields, so getMap cannot
        // see a partly filled table.
        map = table;
    }

    /**
     * Private, so no second instance can be created. Everything outside the class reaches the
     * table through INSTANCE.getMap().
     */
    private Translations() {}

    /**
     * The parameter is named map and hides the static field of the same name. Inside every part
     * method, map therefore means the local table from the static block. That matters because the
     * static field is still null while these methods run, and a put on it would throw. This part
     * covers archive and catch-up browsing, the crash dialog, channel context menus, the PIN
     * prompt, the guide, trial and purchase status, the main tabs, multiview and search.
     */
    private final void part0(HashMap<String, String[]> map) {
        // Key and values can be identical, as here in German, English and Croatian. The entry
        // still has to exist, because HashMap.get returns null for a missing key whatever the
        // language.
        put(map, "Radio",       "Radio",     "Radio",          "Radyo");
        // Keys are compared with String.equals, so the play symbol and the space after it are part
        // of the key. A caller must pass exactly "▶ Läuft gerade" to get these values.
        put(map, "▶ Läuft gerade", "▶ Now playing", "▶ Trenutno gledaš", "▶ Şu an oynatılıyor");
        // The two spaces after the angle bracket are part of the key and of every value. This key
        // is distinct from the plain "Zurück" entry in part1.
        put(map, "‹  Zurück",   "‹  Back",  "‹  Nazad",    "‹  Geri");
        put(map, "Archiv",      "Archive",   "Arhiva",         "Arşiv");
        // The "\n" is inside the key. A lookup matches only if the caller's string has the line
        // break at the same point. Each value keeps exactly one "\n", so the text keeps its
        // two-line layout in every language.
        put(map, "Dein Anbieter bietet für keinen Sender ein Archiv an.\nZurückspulen geht nur bei Sendern mit Archiv (Catch-up).",
            "Your provider doesn't offer an archive for any channel.\nRewinding only works on channels with an archive (catch-up).",
            "Tvoj provajder nema arhivu ni za jedan kanal.\nPremotavanje radi samo na kanalima s arhivom (catch-up).",
            "Sağlayıcın hiçbir kanal için arşiv sunmuyor.\nGeri sarma yalnızca arşivi olan kanallarda çalışır (catch-up).");
        put(map, "Kategorie",   "Category",   "Kategorija",        "Kategori");
        put(map, "Sender",      "Channel",    "Kanal",           "Kanal");
        // The values are lower case even though the key is capitalised: "day", "dan", "gün". The
        // looked-up text therefore differs in case from the German it replaces.
        put(map, "Tag",         "day",       "dan",            "gün");
        put(map, "Heute",       "Today",     "Danas",          "Bugün");
        put(map, "Gestern",     "Yesterday",  "Jučer",          "Dün");
        // The value is a pattern of letters, not prose, like the standard date format entry
        // further down. German and Croatian keep the dot after d. English and Turkish drop it, so
        // "d. MMMM" becomes "d MMMM".
        put(map, "d. MMMM",     "d MMMM",     "d. MMMM",        "d MMMM");
        // Both placeholders keep their order and their middle-dot separators in every value. A
        // caller can fill {0} and {1} the same way whichever language it picks.
        put(map, "Sendungen · {0} · {1}",
            "Shows · {0} · {1}",
            "Emisije · {0} · {1}",
            "Programlar · {0} · {1}");
        put(map, "Programm wird geladen …", "Loading programme …", "Program se učitava …", "Yayın akışı yükleniyor …");
        // The placeholder moves within the sentence. English drops the word for o'clock ("From
        // {0}"). Turkish puts {0} first and adds a suffix after it ("{0} itibarıyla"). Filling {0}
        // with 20:15 gives "From 20:15" and "20:15 itibarıyla".
        put(map, "Ab {0} Uhr",  "From {0}",  "Od {0} h",     "{0} itibarıyla");
        put(map, "An diesem Tag ist nichts im Archiv.",
            "Nothing in the archive for this day.",
            "Za ovaj dan nema ništa u arhivi.",
            "Bu gün için arşivde bir şey yok.");
        // The key begins with two spaces, a middle dot and two more spaces. It reads as a fragment
        // meant to follow other text, and every value keeps that same prefix, so spacing is
        // identical after a swap. It is a different key from "Anfang" in part1.
        put(map, "  ·  Anfang", "  ·  Start", "  ·  Početak", "  ·  Baş");
        // The plus sign stays directly in front of {0} in all values. With {0} set to 15, English
        // reads "  ·  +15 min" and Turkish "  ·  +15 dk".
        put(map, "  ·  +{0} Min", "  ·  +{0} min", "  ·  +{0} min", "  ·  +{0} dk");
        put(map, "Abbrechen",   "Cancel",    "Odustani",        "İptal");
        put(map, "Ab welcher Uhrzeit abspielen?",
            "Play from what time?",
            "Od kojeg vremena pustiti?",
            "Hangi saatten itibaren oynatılsın?");
        // Both placeholders keep their positions in every language. Only the words after {1}
        // change.
        put(map, "{0} · {1} Tage Archiv",
            "{0} · {1} days of archive",
            "{0} · {1} dana arhive",
            "{0} · {1} gün arşiv");
        // This entry has two numbers. Filled with 1 and 30, it reads "1 h 30 min" in English and
        // Croatian and "1 sa 30 dk" in Turkish.
        put(map, "{0} Std {1} Min", "{0} h {1} min", "{0} h {1} min", "{0} sa {1} dk");
        put(map, "{0} Min",     "{0} min",   "{0} min",        "{0} dk");
        // The key ends in a middle dot and a space, so it is a prefix for further text. Every
        // value ends the same way.
        put(map, "Läuft gerade · ", "Now playing · ", "Upravo traje · ", "Şu an yayında · ");
        put(map, "Bericht teilen", "Share report", "Podijeli izvještaj", "Raporu paylaş");
        // The values are split over two source lines only for layout. Each is still one plain
        // string literal.
        put(map, "Fenraro wurde unerwartet beendet", "Fenraro closed unexpectedly",
            "Fenraro se neočekivano zatvorio", "Fenraro beklenmedik şekilde kapandı");
        put(map, "Das tut uns leid. Ein kurzer Fehlerbericht wurde auf dem Gerät gespeichert. Du kannst ihn teilen, damit der Fehler behoben wird.",
            "We're sorry. A short error report was saved on the device. You can share it so the problem gets fixed.",
            "Žao nam je. Kratki izvještaj o grešci spremljen je na uređaju. Možeš ga podijeliti da se greška ispravi.",
            "Üzgünüz. Cihaza kısa bir hata raporu kaydedildi. Hatanın giderilmesi için paylaşabilirsin.");
        put(map, "Nein danke",  "No thanks", "Ne, hvala",       "Hayır, teşekkürler");
        put(map, "Speichern",   "Save",      "Spremi",          "Kaydet");
        // There are two spaces after the play symbol in the key and in every value. A key with one
        // space would be a different entry.
        put(map, "▶  Abspielen", "▶  Play",   "▶  Pusti",     "▶  Oynat");
        put(map, "★  Aus Favoriten entfernen",
            "★  Remove from favourites",
            "★  Ukloni iz favorita",
            "★  Favorilerden çıkar");
        put(map, "☆  Zu Favoriten hinzufügen",
            "☆  Add to favourites",
            "☆  Dodaj u favorite",
            "☆  Favorilere ekle");
        // This entry and the next three share a leading symbol plus two spaces. They are separate
        // keys from the similar "↑  Nach oben" group further down, which has different German
        // wording.
        put(map, "↑  Eine Position nach vorne",
            "↑  Move up one",
            "↑  Jedno mjesto naprijed",
            "↑  Bir sıra yukarı");
        put(map, "↓  Eine Position nach hinten",
            "↓  Move down one",
            "↓  Jedno mjesto nazad",
            "↓  Bir sıra aşağı");
        put(map, "⤒  Ganz nach vorne",  "⤒  Move to the top", "⤒  Skroz naprijed",  "⤒  En başa taşı");
        put(map, "⊘  Sender ausblenden",
            "⊘  Hide channel",
            "⊘  Sakrij kanal",
            "⊘  Kanalı gizle");
        // The key uses a single guillemet "›" between Einstellungen and Playlists. Other keys use
        // an arrow "→", so the two cannot be swapped in a lookup. The values keep whichever
        // separator their key has.
        put(map, "{0} ausgeblendet – zurückholen unter Einstellungen › Playlists",
            "{0} hidden – bring it back under Settings › Playlists",
            "{0} sakriven – vrati ga u Postavke › Playliste",
            "{0} gizlendi – Ayarlar › Oynatma listeleri altından geri alabilirsin");
        // The German key uses „“ quotes. English and Turkish use “ ”, Croatian keeps „“. Turkish
        // also moves the quoted name to the front: "“{0}” kategorisini gizle".
        put(map, "⊘  Kategorie „{0}“ ausblenden",
            "⊘  Hide category “{0}”",
            "⊘  Sakrij kategoriju „{0}“",
            "⊘  “{0}” kategorisini gizle");
        // This key differs from "Kategorie „{0}“ ausgeblendet" in part4 and "{0} ausgeblendet" in
        // part4 only in the wording around {0}. Each is its own entry with its own values.
        put(map, "„{0}“ ausgeblendet", "“{0}” hidden",     "„{0}“ sakriveno",  "“{0}” gizlendi");
        // Numbering uses an abbreviation in each language, and {0} and {1} stay in the same order.
        put(map, "Nr. {0} · {1}",       "No. {0} · {1}",     "Br. {0} · {1}",      "No. {0} · {1}");
        put(map, "PIN eingeben",        "Enter PIN",         "Unesi PIN",          "PIN gir");
        put(map, "Das Kinderprofil ist geschützt",
            "The kids profile is protected",
            "Dječiji profil je zaštićen",
            "Çocuk profili korumalı");
        put(map, "Falsche PIN",         "Wrong PIN",         "Pogrešan PIN",       "Yanlış PIN");
        put(map, "●  Jetzt",            "●  Now",            "●  Sada",            "●  Şimdi");
        put(map, "Morgen",              "Tomorrow",          "Sutra",              "Yarın");
        // This is another letter pattern. English uses three E letters and drops the dot ("EEE
        // d"). Croatian copies the key. Turkish moves the day number in front ("d EE").
        put(map, "EE d.",               "EEE d",             "EE d.",              "d EE");
        // This entry and the ones below start with a space and a middle dot, so they are suffixes
        // appended to other text. The values keep that leading " · " unchanged.
        put(map, " · läuft gerade",
            " · on now",
            " · upravo traje",
            " · şu an yayında");
        // "OK" is kept as a literal in every language, like the other entries that name that key.
        put(map, " · im Archiv – OK zum Ansehen",
            " · in the archive – OK to watch",
            " · u arhivi – OK za gledanje",
            " · arşivde – izlemek için OK");
        // This short suffix is a different key from "  · läuft" in part1, which has two leading
        // spaces and other wording.
        put(map, " · vorbei",           " · over",           " · završeno",        " · bitti");
        put(map, " · Erinnerung gesetzt",
            " · reminder set",
            " · podsjetnik postavljen",
            " · hatırlatıcı kuruldu");
        put(map, " · OK = Erinnerung",
            " · OK = reminder",
            " · OK = podsjetnik",
            " · OK = hatırlatıcı");
        put(map, "Kein Programm verfügbar",
            "No programme available",
            "Program nije dostupan",
            "Yayın akışı yok");
        put(map, "Für diesen Sender gibt es kein Archiv",
            "This channel has no archive",
            "Ovaj kanal nema arhivu",
            "Bu kanalın arşivi yok");
        // The value is the German sentence's structure with {0} after a dash. All values keep the
        // dash and put {0} last.
        put(map, "Erinnerung gesetzt – {0}",
            "Reminder set – {0}",
            "Podsjetnik postavljen – {0}",
            "Hatırlatıcı kuruldu – {0}");
        put(map, "Erinnerung entfernt", "Reminder removed",  "Podsjetnik uklonjen", "Hatırlatıcı kaldırıldı");
        put(map, "Lädt …",              "Loading …",         "Učitava se …",       "Yükleniyor …");
        put(map, "Private Version – alles frei",
            "Private version – everything free",
            "Privatna verzija – sve besplatno",
            "Özel sürüm – her şey ücretsiz");
        // Two placeholders sit next to each other, separated by a space. English moves "left"
        // after them ("Free trial · 3 days left" with 3 and days). Croatian and Turkish keep the
        // order from the key.
        put(map, "Gratis-Test · noch {0} {1}",
            "Free trial · {0} {1} left",
            "Besplatna proba · još {0} {1}",
            "Ücretsiz deneme · {0} {1} kaldı");
        // The values are lower case, matching the lower-case "Tag" entry above.
        put(map, "Tage",                "days",              "dana",               "gün");
        put(map, "Fenraro Pro · Monats-Abo aktiv",
            "Fenraro Pro · monthly plan active",
            "Fenraro Pro · mjesečna pretplata aktivna",
            "Fenraro Pro · aylık abonelik aktif");
        // English and Croatian keep the word Lifetime. Only Turkish translates it. All four
        // strings end with the same check mark.
        put(map, "Fenraro Pro · Lifetime ✓", "Fenraro Pro · Lifetime ✓", "Fenraro Pro · Lifetime ✓", "Fenraro Pro · Ömür boyu ✓");
        put(map, "Testphase abgelaufen",
            "Trial expired",
            "Proba je istekla",
            "Deneme süresi doldu");
        put(map, "In der privaten Version ist kein Kauf nötig.",
            "No purchase needed in the private version.",
            "U privatnoj verziji kupovina nije potrebna.",
            "Özel sürümde satın alma gerekmez.");
        put(map, "Der Store ist gerade nicht erreichbar. Bitte später nochmal.",
            "The store isn't reachable right now. Please try again later.",
            "Trgovina trenutno nije dostupna. Pokušaj ponovo kasnije.",
            "Mağazaya şu an ulaşılamıyor. Lütfen daha sonra tekrar dene.");
        put(map, "Danke! Fenraro Pro ist freigeschaltet.",
            "Thank you! Fenraro Pro is unlocked.",
            "Hvala! Fenraro Pro je otključan.",
            "Teşekkürler! Fenraro Pro etkinleştirildi.");
        put(map, "Die Zahlung wird noch bearbeitet.",
            "The payment is still being processed.",
            "Plaćanje se još obrađuje.",
            "Ödeme hâlâ işleniyor.");
        // This is a single word, distinct from "Abbrechen" above. The German key differs in form,
        // so the two never share a lookup.
        put(map, "Abgebrochen",         "Cancelled",         "Otkazano",           "İptal edildi");
        put(map, "Du hast Fenraro Pro schon – wiederhergestellt ✓",
            "You already own Fenraro Pro – restored ✓",
            "Već imaš Fenraro Pro – vraćeno ✓",
            "Fenraro Pro zaten sende – geri yüklendi ✓");
        // {0} stays inside the parentheses in every language. With {0} = 3 the English value reads
        // "Purchase not possible (3)".
        put(map, "Kauf nicht möglich ({0})",
            "Purchase not possible ({0})",
            "Kupovina nije moguća ({0})",
            "Satın alma mümkün değil ({0})");
        put(map, "Fehler {0}",          "Error {0}",         "Greška {0}",         "Hata {0}");
        put(map, "Für dich",            "For you",           "Za tebe",            "Senin için");
        // The hyphen in the key is dropped in English and Croatian. The tutorial text in part4
        // quotes this tab as „Live-TV“ in German and as “Live TV” and “Canlı TV” in its values,
        // which matches the values stored here.
        put(map, "Live-TV",             "Live TV",           "Live TV",            "Canlı TV");
        put(map, "Filme & Serien",      "Movies & Series",   "Filmovi i serije",   "Filmler ve Diziler");
        put(map, "Programm",            "TV Guide",          "TV vodič",           "Yayın Akışı");
        put(map, "Suche",               "Search",            "Pretraga",           "Ara");
        put(map, "Einstellungen",       "Settings",          "Postavke",           "Ayarlar");
        // English and Croatian keep the German word. Turkish translates it. The key "Multi" below
        // is shorter and has its own entry.
        put(map, "Multiview",           "Multiview",         "Multiview",          "Çoklu görünüm");
        put(map, "Filme",               "Movies",            "Filmovi",            "Filmler");
        put(map, "Optionen",            "Options",           "Opcije",             "Seçenekler");
        put(map, "Multi",               "Multi",             "Multi",              "Çoklu");
        // Two spaces on each side of the middle dot. The value copies that spacing, so layouts
        // built from these lines align the same way in every language.
        put(map, "Jetzt: {0}  ·  {1}",  "Now: {0}  ·  {1}",  "Sada: {0}  ·  {1}",  "Şimdi: {0}  ·  {1}");
        put(map, "{0} · Jetzt: {1}",    "{0} · Now: {1}",    "{0} · Sada: {1}",    "{0} · Şimdi: {1}");
        put(map, "Keine Radiosender in deiner Playlist.",
            "No radio stations in your playlist.",
            "U tvojoj playlisti nema radio stanica.",
            "Oynatma listende radyo kanalı yok.");
        put(map, "Keine Sender.",
            "No channels.",
            "Nema kanala.",
            "Kanal yok.");
        // This key uses the arrow "→" between Einstellungen and Playlists, unlike the guillemet
        // keys above. The values keep the arrow.
        put(map, "Keine Playlist – bitte unter Einstellungen → Playlists eine hinzufügen.",
            "No playlist – please add one under Settings → Playlists.",
            "Nema playliste – dodaj je u Postavke → Playliste.",
            "Oynatma listesi yok – lütfen Ayarlar → Oynatma listeleri altından ekle.");
        put(map, "Senderliste wird geladen …",
            "Loading channel list …",
            "Lista kanala se učitava …",
            "Kanal listesi yükleniyor …");
        put(map, "Laden fehlgeschlagen: {0}",
            "Loading failed: {0}",
            "Učitavanje nije uspjelo: {0}",
            "Yükleme başarısız: {0}");
        put(map, "Unbekannt",           "Unknown",           "Nepoznato",           "Bilinmiyor");
        // The error detail {0} sits alone on its line, followed by a blank line. Each value keeps
        // "\n{0}\n\n", so the detail text stays separated from the hint in every language.
        put(map, "Die Senderliste konnte nicht geladen werden.\n{0}\n\nInternet prüfen oder unter Einstellungen → Playlists den Link kontrollieren.",
            "The channel list couldn't be loaded.\n{0}\n\nCheck your internet connection or check the link under Settings → Playlists.",
            "Lista kanala nije mogla biti učitana.\n{0}\n\nProvjeri internet ili link u Postavke → Playliste.",
            "Kanal listesi yüklenemedi.\n{0}\n\nİnternetini kontrol et ya da Ayarlar → Oynatma listeleri altındaki linki kontrol et.");
        put(map, "Keine Sender in dieser Kategorie.",
            "No channels in this category.",
            "U ovoj kategoriji nema kanala.",
            "Bu kategoride kanal yok.");
        // The two spaces around the middle dot are kept. With {0} a programme title and {1} = 12,
        // English reads "… · 12 min left".
        put(map, "{0}  ·  noch {1} Min", "{0}  ·  {1} min left", "{0}  ·  još {1} min", "{0}  ·  {1} dk kaldı");
        // The limit of 4 is written into the key. Changing the German number would create a new
        // key and leave this entry unused, so the key and all three values have to change
        // together.
        put(map, "Höchstens 4 Sender – zuerst einen abwählen",
            "4 channels max – deselect one first",
            "Najviše 4 kanala – prvo jedan poništi",
            "En fazla 4 kanal – önce birini kaldır");
        // Croatian moves the number to the end ("Odabrano kanala: {0}"). English and Turkish keep
        // it in front.
        put(map, "{0} Sender ausgewählt", "{0} channels selected", "Odabrano kanala: {0}", "{0} kanal seçildi");
        put(map, "▶  Starten",          "▶  Start",          "▶  Pokreni",         "▶  Başlat");
        put(map, "Weiter auswählen", "Keep selecting", "Nastavi birati", "Seçmeye devam et");
        put(map, "Frei",                "Free",              "Slobodno",           "Boş");
        // Two spaces separate the label from the parenthesised count. The values keep both the
        // spacing and the parentheses.
        put(map, "▶  Multiview starten  ({0})",
            "▶  Start Multiview  ({0})",
            "▶  Pokreni Multiview  ({0})",
            "▶  Çoklu görünümü başlat  ({0})");
        put(map, "Noch {0} Sender wählen",
            "Choose {0} more channels",
            "Odaberi još {0} kanala",
            "{0} kanal daha seç");
        put(map, "Bitte mindestens 2 Sender wählen",
            "Please choose at least 2 channels",
            "Odaberi najmanje 2 kanala",
            "Lütfen en az 2 kanal seç");
        // The example channel names are swapped for a different one in each language instead of
        // being copied. The "\n" splits each value into two lines.
        put(map, "Tippe einen Sendernamen ein,\nz. B. „Sport“ oder „ORF“.",
            "Type a channel name,\ne.g. “Sport” or “BBC”.",
            "Upiši ime kanala,\nnpr. „Sport“ ili „RTS“.",
            "Bir kanal adı yaz,\nörn. “Spor” veya “TRT”.");
        // Turkish puts the quoted search text first. The other values keep it near the end.
        put(map, "Nichts gefunden für „{0}“.",
            "Nothing found for “{0}”.",
            "Ništa nije pronađeno za „{0}“.",
            "“{0}” için sonuç bulunamadı.");
        // Same arrow symbols as the "Eine Position" entries above, but different German wording,
        // so these are separate keys with their own translations.
        put(map, "↑  Nach oben",        "↑  Move up",        "↑  Gore",          "↑  Yukarı");
        put(map, "↓  Nach unten",       "↓  Move down",      "↓  Dole",          "↓  Aşağı");
        put(map, "⤒  Ganz nach oben",   "⤒  Move to the top", "⤒  Skroz gore",   "⤒  En üste taşı");
        put(map, "⊘  Kategorie ausblenden",
            "⊘  Hide category",
            "⊘  Sakrij kategoriju",
            "⊘  Kategoriyi gizle");
        // This is the quoted version of the "{0} ausgeblendet – …" key above. The quote marks
        // around {0} make it a different key.
        put(map, "„{0}“ ausgeblendet – zurückholen unter Einstellungen › Playlists",
            "“{0}” hidden – bring it back under Settings › Playlists",
            "„{0}“ sakriveno – vrati u Postavke › Playliste",
            "“{0}” gizlendi – Ayarlar › Oynatma listeleri altından geri alabilirsin");
        // There is one space after the star here and two in the part1 key "★  Zu Favoriten
        // hinzugefügt". They are two entries, and a lookup reaches the one whose spacing matches.
        put(map, "★ Zu Favoriten hinzugefügt",
            "★ Added to favourites",
            "★ Dodano u favorite",
            "★ Favorilere eklendi");
        put(map, "Aus Favoriten entfernt", "Removed from favourites", "Uklonjeno iz favorita", "Favorilerden çıkarıldı");
        put(map, "Serien",              "Series",            "Serije",             "Diziler");
        put(map, "Suchen …",            "Search …",          "Traži …",            "Ara …");
        // The "\n" splits each value into a statement and a follow-up. Xtream is kept as written
        // in every language.
        put(map, "Filme & Serien gibt es nur mit einem Xtream-Zugang.\nDeine Playlist liefert keine.",
            "Movies & series are only available with an Xtream login.\nYour playlist doesn't provide any.",
            "Filmovi i serije postoje samo uz Xtream pristup.\nTvoja playlista ih nema.",
            "Filmler ve diziler yalnızca Xtream girişiyle kullanılabilir.\nOynatma listende bulunmuyor.");
        put(map, "Serien werden geladen …", "Loading series …", "Serije se učitavaju …", "Diziler yükleniyor …");
        put(map, "Filme werden geladen …",  "Loading movies …",  "Filmovi se učitavaju …", "Filmler yükleniyor …");
        put(map, "Keine Serien gefunden.",  "No series found.",  "Nema pronađenih serija.", "Dizi bulunamadı.");
        put(map, "Keine Filme gefunden.",   "No movies found.",  "Nema pronađenih filmova.", "Film bulunamadı.");
        put(map, "Nichts gefunden.",    "Nothing found.",    "Ništa nije pronađeno.", "Sonuç bulunamadı.");
        // The line break separates the short status from the explanation. The number 4 is part of
        // the key, as in the multiview limit entry above.
        put(map, "Kein Bild\nDas Gerät schafft evtl. nicht 4 Sender gleichzeitig",
            "No picture\nThis device may not handle 4 channels at once",
            "Nema slike\nUređaj možda ne može 4 kanala odjednom",
            "Görüntü yok\nBu cihaz aynı anda 4 kanalı kaldıramayabilir");
        // Turkish turns {0} into an ordinal by following it with a dot ("{0}. pencere").
        put(map, "Sender für Fenster {0}",  "Channel for window {0}",  "Kanal za prozor {0}",  "{0}. pencere için kanal");
        put(map, "Favoriten und „{0}“",     "Favourites and “{0}”",    "Favoriti i „{0}“",     "Favoriler ve “{0}”");
        // This key contains "Fehler". The part4 key "Server antwortet mit {0}" does not, so the
        // two never collide.
        put(map, "Server antwortet mit Fehler {0}",  "Server responded with error {0}",
            "Server je vratio grešku {0}",  "Sunucu hata verdi: {0}");
        put(map, "Server leitet weiter, aber ohne Ziel",
            "Server redirects, but without a target",
            "Server preusmjerava, ali bez cilja",
            "Sunucu yönlendiriyor ama hedef yok");
    }

    /**
     * This part covers connection error messages, the paywall and its feature list, backup and
     * phone transfer screens, player overlay buttons, timeline seeking, the sleep timer, picture
     * format and audio or subtitle choices.
     */
    private final void part1(HashMap<String, String[]> map) {
        // {0} sits in parentheses in every value. The slash between username and password is kept.
        put(map, "Zugang abgelehnt ({0}) – Benutzername/Passwort oder Abo prüfen",
            "Access denied ({0}) – check username/password or subscription",
            "Pristup odbijen ({0}) – provjeri korisničko ime/lozinku ili pretplatu",
            "Erişim reddedildi ({0}) – kullanıcı adını/şifreyi veya aboneliği kontrol et");
        // The status code 404 is written into the text, not passed as {0}, unlike the neighbouring
        // access and provider messages.
        put(map, "Link nicht gefunden (404) – Link prüfen",
            "Link not found (404) – check the link",
            "Link nije pronađen (404) – provjeri link",
            "Link bulunamadı (404) – linki kontrol et");
        put(map, "Der Anbieter hat gerade Probleme ({0}) – später nochmal versuchen",
            "The provider is having problems right now ({0}) – try again later",
            "Provajder trenutno ima problema ({0}) – pokušaj kasnije",
            "Sağlayıcı şu an sorun yaşıyor ({0}) – daha sonra tekrar dene");
        put(map, "Unbekannter Fehler",  "Unknown error",     "Nepoznata greška",   "Bilinmeyen hata");
        put(map, "Server nicht gefunden – Internet oder Link prüfen",
            "Server not found – check internet or link",
            "Server nije pronađen – provjeri internet ili link",
            "Sunucu bulunamadı – interneti veya linki kontrol et");
        put(map, "Der Server antwortet nicht (Zeitüberschreitung)",
            "The server isn't responding (timeout)",
            "Server ne odgovara (isteklo vrijeme)",
            "Sunucu yanıt vermiyor (zaman aşımı)");
        put(map, "Keine Verbindung zum Server – Internet oder Port im Link prüfen",
            "No connection to the server – check internet or the port in the link",
            "Nema veze sa serverom – provjeri internet ili port u linku",
            "Sunucuya bağlanılamıyor – interneti veya linkteki portu kontrol et");
        put(map, "Verbindungsproblem (http/https). Der Link sollte mit http:// beginnen.",
            "Connection problem (http/https). The link should start with http://.",
            "Problem s vezom (http/https). Link treba počinjati sa http://.",
            "Bağlantı sorunu (http/https). Link http:// ile başlamalı.");
        put(map, "Deine Testphase ist vorbei",
            "Your trial is over",
            "Tvoja proba je završila",
            "Deneme süren bitti");
        // All four strings are the same. The entry exists so the lookup is not null.
        put(map, "Fenraro Pro", "Fenraro Pro", "Fenraro Pro", "Fenraro Pro");
        put(map, "Alle Sender, TV-Programm und Archiv",
            "All channels, TV guide and archive",
            "Svi kanali, TV vodič i arhiva",
            "Tüm kanallar, yayın akışı ve arşiv");
        put(map, "Multiview, Profile und Kindersperre",
            "Multiview, profiles and parental lock",
            "Multiview, profili i roditeljska zaštita",
            "Çoklu görünüm, profiller ve çocuk kilidi");
        put(map, "Saison-Themen, Töne und eigener Look",
            "Seasonal themes, sounds and your own look",
            "Sezonske teme, zvukovi i vlastiti izgled",
            "Mevsim temaları, sesler ve kendi görünümün");
        put(map, "Fernseher und Handy", "TV and phone", "Televizor i mobitel", "TV ve telefon");
        put(map, "Keine Werbung",       "No ads",       "Bez reklama",        "Reklamsız");
        put(map, "Fenraro ist ein Player. Sender und Inhalte sind nicht enthalten – du brauchst eine eigene Playlist.",
            "Fenraro is a player. Channels and content are not included – you need your own playlist.",
            "Fenraro je plejer. Kanali i sadržaj nisu uključeni – trebaš vlastitu playlistu.",
            "Fenraro bir oynatıcıdır. Kanallar ve içerik dahil değildir – kendi oynatma listen gerekir.");
        // Only Turkish translates this word. The same holds in the status line "Fenraro Pro ·
        // Lifetime ✓" in part0.
        put(map, "Lifetime",            "Lifetime",          "Lifetime",           "Ömür boyu");
        put(map, "einmal zahlen · für immer",
            "pay once · forever",
            "plati jednom · zauvijek",
            "bir kez öde · sonsuza dek");
        put(map, "Beliebt",             "Popular",           "Popularno",          "Popüler");
        put(map, "Monatlich",           "Monthly",           "Mjesečno",           "Aylık");
        put(map, "pro Monat · jederzeit kündbar",
            "per month · cancel anytime",
            "mjesečno · otkaži bilo kad",
            "aylık · istediğin zaman iptal et");
        put(map, "Käufe wiederherstellen",
            "Restore purchases",
            "Vrati kupovine",
            "Satın alımları geri yükle");
        put(map, "Datenschutz", "Privacy", "Privatnost", "Gizlilik");
        put(map, "Später",              "Later",             "Kasnije",            "Sonra");
        // There is no space before the ellipsis here, unlike "Lädt …" in part0. The values follow
        // the key in leaving it out.
        put(map, "Suche Käufe…", "Looking for purchases…", "Tražim kupovine…", "Satın alımlar aranıyor…");
        put(map, "Wiederhergestellt ✓", "Restored ✓", "Vraćeno ✓", "Geri yüklendi ✓");
        put(map, "Keine Käufe für dieses Konto gefunden",
            "No purchases found for this account",
            "Za ovaj račun nema kupovina",
            "Bu hesap için satın alım bulunamadı");
        put(map, "Backup eingespielt ✓", "Backup restored ✓", "Backup vraćen ✓", "Yedek geri yüklendi ✓");
        put(map, "Das hat nicht geklappt", "That didn't work", "Nije uspjelo", "Bu olmadı");
        put(map, "Fertig! ✓",            "Done! ✓",            "Gotovo! ✓",   "Tamam! ✓");
        put(map, "Da fehlt noch etwas",  "Something is still missing", "Još nešto nedostaje", "Hâlâ bir şey eksik");
        put(map, "Backup",               "Backup",             "Backup",       "Yedek");
        put(map, "Playlist hinzufügen", "Add playlist",      "Dodaj playlistu", "Oynatma listesi ekle");
        put(map, "Meine Playlist",       "My playlist",      "Moja playlista", "Oynatma listem");
        put(map, "Alles wurde übernommen. Fenraro startet jetzt neu.",
            "Everything was restored. Fenraro is restarting now.",
            "Sve je preuzeto. Fenraro se sada ponovo pokreće.",
            "Her şey aktarıldı. Fenraro şimdi yeniden başlıyor.");
        put(map, "Die Datei ist kein gültiges Fenraro-Backup.",
            "The file is not a valid Fenraro backup.",
            "Datoteka nije ispravan Fenraro backup.",
            "Dosya geçerli bir Fenraro yedeği değil.");
        put(map, "Zurück",               "Back",             "Nazad",       "Geri");
        // The Turkish values add a suffix after an apostrophe ("Fenraro'e"). The apostrophe is an
        // ordinary character inside the string.
        put(map, "Die Playlist wurde an Fenraro geschickt.",
            "The playlist was sent to Fenraro.",
            "Playlista je poslana na Fenraro.",
            "Oynatma listesi Fenraro'e gönderildi.");
        put(map, "Du kannst dieses Fenster schließen und zur App zurückwechseln.",
            "You can close this window and switch back to the app.",
            "Možeš zatvoriti ovaj prozor i vratiti se u aplikaciju.",
            "Bu pencereyi kapatıp uygulamaya geri dönebilirsin.");
        put(map, "Bitte alle Felder ausfüllen und den Link prüfen.",
            "Please fill in all fields and check the link.",
            "Popuni sva polja i provjeri link.",
            "Lütfen tüm alanları doldur ve linki kontrol et.");
        put(map, "Sichere Playlists, Favoriten, Profile und Einstellungen – oder spiel ein Backup von einem anderen Gerät ein.",
            "Back up playlists, favourites, profiles and settings – or restore a backup from another device.",
            "Sačuvaj playliste, favorite, profile i postavke – ili vrati backup s drugog uređaja.",
            "Oynatma listelerini, favorileri, profilleri ve ayarları yedekle – ya da başka bir cihazdan yedeği geri yükle.");
        put(map, "Backup aufs Handy speichern", "Save backup to phone",      "Spremi backup na mobitel", "Yedeği telefona kaydet");
        put(map, "Backup einspielen",           "Restore backup",           "Vrati backup",               "Yedeği geri yükle");
        put(map, "Backup auf dieses Gerät übertragen", "Transfer backup to this device", "Prenesi backup na ovaj uređaj", "Yedeği bu cihaza aktar");
        // Values keep the dash and split the warning the same way as the key.
        put(map, "Das Backup enthält deine Zugangsdaten – die Datei nicht weitergeben.",
            "The backup contains your login details – don't share the file.",
            "Backup sadrži tvoje pristupne podatke – ne dijeli datoteku.",
            "Yedek giriş bilgilerini içerir – dosyayı kimseyle paylaşma.");
        put(map, "Bitte zuerst die Backup-Datei auswählen",
            "Please choose the backup file first",
            "Prvo odaberi backup datoteku",
            "Lütfen önce yedek dosyasını seç");
        put(map, "Trag hier deine Playlist ein – sie wird direkt an Fenraro geschickt und dort verschlüsselt gespeichert.",
            "Enter your playlist here – it will be sent straight to Fenraro and stored there encrypted.",
            "Ovdje unesi svoju playlistu – šalje se direktno na Fenraro i tamo se sprema šifrovano.",
            "Oynatma listeni buraya gir – doğrudan Fenraro'e gönderilir ve orada şifreli saklanır.");
        put(map, "Dein Name (für die Begrüßung – freiwillig)",
            "Your name (for the greeting – optional)",
            "Tvoje ime (za pozdrav – nije obavezno)",
            "Adın (karşılama için – isteğe bağlı)");
        // The example name is kept unchanged. Only the "e.g." word is translated.
        put(map, "z. B. Boki",          "e.g. Boki",         "npr. Boki",          "örn. Boki");
        put(map, "Name der Playlist",   "Playlist name",     "Ime playliste",      "Oynatma listesi adı");
        put(map, "Hauptanbieter",       "Main provider",     "Glavni provajder",   "Ana sağlayıcı");
        put(map, "M3U-Link",            "M3U link",          "M3U link",           "M3U linki");
        put(map, "Xtream-Login",        "Xtream login",      "Xtream prijava",     "Xtream girişi");
        put(map, "Playlist-Link",       "Playlist link",     "Link playliste",     "Oynatma listesi linki");
        put(map, "Server",              "Server",            "Server",             "Sunucu");
        put(map, "Benutzername",        "Username",          "Korisničko ime",     "Kullanıcı adı");
        put(map, "Passwort",            "Password",          "Lozinka",            "Şifre");
        put(map, "An Fenraro senden",     "Send to Fenraro",     "Pošalji na Fenraro",   "Fenraro'e gönder");
        // The emoji at the start is part of the key and of every value. A caller must include it
        // to find this entry.
        put(map, "🔇 Das Tonformat dieses Senders (z. B. Dolby/AC3) kann dieses Gerät nicht abspielen",
            "🔇 This device can't play this channel's audio format (e.g. Dolby/AC3)",
            "🔇 Ovaj uređaj ne može pustiti audio format ovog kanala (npr. Dolby/AC3)",
            "🔇 Bu cihaz bu kanalın ses formatını oynatamıyor (örn. Dolby/AC3)");
        // Three placeholders. Turkish writes the attempt count as "{1}/{2}" instead of a word for
        // "of". With 2 and 5 it reads "deneme 2/5".
        put(map, "{0} · Versuch {1} von {2} · automatisch",
            "{0} · attempt {1} of {2} · automatic",
            "{0} · pokušaj {1} od {2} · automatski",
            "{0} · deneme {1}/{2} · otomatik");
        // The play symbol and arrow in the key are kept in each value, so the button hint looks
        // the same in every language.
        put(map, "Sender gerade nicht erreichbar – ▶ → Neu laden",
            "Channel not reachable right now – ▶ → Reload",
            "Kanal trenutno nije dostupan – ▶ → Ponovo učitaj",
            "Kanala şu an ulaşılamıyor – ▶ → Yeniden yükle");
        // The key ends in "\n" and every value does too. The text that follows it therefore starts
        // on a new line after the swap.
        put(map, "Danach\n", "Up next\n", "Slijedi\n", "Sonraki\n");
        put(map, "↻  {0} wird neu geladen",
            "↻  Reloading {0}",
            "↻  {0} se ponovo učitava",
            "↻  {0} yeniden yükleniyor");
        put(map, "Noch kein letzter Sender", "No previous channel yet", "Još nema prethodnog kanala", "Henüz önceki kanal yok");
        put(map, "Letzter Sender nicht gefunden",
            "Previous channel not found",
            "Prethodni kanal nije pronađen",
            "Önceki kanal bulunamadı");
        // Turkish moves {0} to the front and adds a suffix, while the return arrow stays first.
        put(map, "↩  Zurück zu {0}", "↩  Back to {0}", "↩  Nazad na {0}", "↩  {0} kanalına dön");
        put(map, "Kein Sender mit dieser Nummer",
            "No channel with this number",
            "Nema kanala s ovim brojem",
            "Bu numarada kanal yok");
        // This key has no placeholder. The longer "⟲  {0} von Anfang an" below is a separate entry
        // that takes a name.
        put(map, "⟲  Von Anfang", "⟲  From the start", "⟲  Od početka", "⟲  Baştan");
        // This bare word is a different key from the "  ·  Anfang" fragment in part0.
        put(map, "Anfang",       "Start", "Početak", "Baş");
        put(map, "Zeit wählen …", "Choose time …", "Odaberi vrijeme …", "Saat seç …");
        put(map, "Zeit",        "Time",              "Vrijeme",            "Saat");
        put(map, "↻  Neu laden", "↻  Reload", "↻  Ponovo učitaj", "↻  Yeniden yükle");
        put(map, "↩  Letzter Sender", "↩  Previous channel", "↩  Prethodni kanal", "↩  Önceki kanal");
        put(map, "☆  Favorit",  "☆  Favourite", "☆  Favorit",   "☆  Favori");
        put(map, "⋯  Mehr",     "⋯  More",      "⋯  Više",     "⋯  Daha fazla");
        put(map, "●  Zu Live",  "●  Go live",    "●  Uživo",     "●  Canlıya dön");
        // The German key is already the English word in capitals. Only Turkish changes it
        // ("RADYO").
        put(map, "●  RADIO",    "●  RADIO",    "●  RADIO",   "●  RADYO");
        put(map, "Dieser Sender hat kein Archiv",
            "This channel has no archive",
            "Ovaj kanal nema arhivu",
            "Bu kanalın arşivi yok");
        put(map, "Für diesen Sender ist kein Programm bekannt – nutze die Zeitleiste",
            "No programme known for this channel – use the timeline",
            "Za ovaj kanal nema programa – koristi vremensku traku",
            "Bu kanal için yayın akışı yok – zaman çizelgesini kullan");
        // Two leading spaces and a middle dot make this a suffix. It is a different key from " ·
        // läuft gerade" in part0.
        put(map, "  · läuft",       "  · on now",         "  · traje",         "  · yayında");
        put(map, "Zeit wählen",     "Choose time",        "Odaberi vrijeme",   "Saat seç");
        put(map, "Welche Sendung?","Which show?", "Koja emisija?", "Hangi program?");
        // Two placeholders. Turkish puts a comma between them and a suffix after {1}.
        put(map, "⟲  {0} ab {1}", "⟲  {0} from {1}", "⟲  {0} od {1}", "⟲  {0}, {1} itibarıyla");
        put(map, "Ab welcher Uhrzeit?",
            "From what time?",
            "Od kojeg vremena?",
            "Hangi saatten itibaren?");
        // The arrows and "OK" stay literal. This key ends with "Live", while the next key ends
        // with a space for appended text.
        put(map, "◀ ▶ Zeitpunkt wählen · OK = Live",
            "◀ ▶ Choose a point in time · OK = Live",
            "◀ ▶ Odaberi trenutak · OK = Uživo",
            "◀ ▶ Zaman noktası seç · OK = Canlı");
        // The key and every value end with a space after the last word, so a time appended by the
        // caller stays one space away.
        put(map, "◀ ▶ Zeitpunkt wählen · OK = ab ",
            "◀ ▶ Choose a point in time · OK = from ",
            "◀ ▶ Odaberi trenutak · OK = od ",
            "◀ ▶ Zaman noktası seç · OK = başlangıç ");
        // {0} and {1} keep their order in English. Croatian and Turkish reorder the words around
        // {1}.
        put(map, "Live {0} · du bist {1} zurück",
            "Live {0} · you are {1} behind",
            "Uživo {0} · kasniš {1}",
            "Canlı {0} · {1} geridesin");
        // The key is already in English, so the English value equals it. Croatian and Turkish
        // translate the word.
        put(map, "● LIVE",          "● LIVE",      "● UŽIVO",    "● CANLI");
        put(map, "⟲  Ab {0}",        "⟲  From {0}", "⟲  Od {0}", "⟲  {0} itibarıyla");
        put(map, "Für diese Sendung ist kein Programm bekannt – nutze die Zeitleiste",
            "No programme known for this show – use the timeline",
            "Za ovu emisiju nema programa – koristi vremensku traku",
            "Bu program için yayın akışı yok – zaman çizelgesini kullan");
        put(map, "⟲  {0} von Anfang an",
            "⟲  {0} from the start",
            "⟲  {0} od početka",
            "⟲  {0} baştan");
        put(map, "Weiter zurück reicht das Archiv nicht",
            "The archive doesn't go back any further",
            "Arhiva ne seže dalje unazad",
            "Arşiv daha geriye gitmiyor");
        put(map, "●  Zurück zu Live", "●  Back to live", "●  Nazad na uživo", "●  Canlıya dön");
        // Two spaces after the star. This is a different key from the one-space version in part0.
        put(map, "★  Zu Favoriten hinzugefügt",
            "★  Added to favourites",
            "★  Dodano u favorite",
            "★  Favorilere eklendi");
        // The leading symbol plus two spaces is shared by this menu group. {0} holds the current
        // value and stays at the end in all languages.
        put(map, "▭  Bildformat: {0}", "▭  Picture format: {0}", "▭  Format slike: {0}", "▭  Görüntü formatı: {0}");
        put(map, "☰  Senderliste",      "☰  Channel list",   "☰  Lista kanala",       "☰  Kanal listesi");
        put(map, "☷  TV-Programm",      "☷  TV guide",        "☷  TV vodič",            "☷  Yayın akışı");
        put(map, "🌙  Schlaf-Timer: {0}", "🌙  Sleep timer: {0}", "🌙  Tajmer za spavanje: {0}", "🌙  Uyku zamanlayıcı: {0}");
        put(map, "Schließen",           "Close",             "Zatvori",            "Kapat");
        // The full word "Minuten", unlike the "Min" and "Min." abbreviations in other keys. Each
        // is its own entry.
        put(map, "{0} Minuten",         "{0} minutes",       "{0} minuta",         "{0} dakika");
        // The key ends with "Min." including the dot. Turkish moves {0} to the front and uses
        // "dk".
        put(map, "🌙  Schließt in {0} Min.",
            "🌙  Closes in {0} min.",
            "🌙  Zatvara se za {0} min.",
            "🌙  {0} dk sonra kapanıyor");
        // {0} stays inside parentheses in all values.
        put(map, "Nach der Sendung ({0})",
            "After the show ({0})",
            "Nakon emisije ({0})",
            "Program bitince ({0})");
        put(map, "🌙  Schließt nach der Sendung",
            "🌙  Closes after the show",
            "🌙  Zatvara se nakon emisije",
            "🌙  Program bitince kapanıyor");
        put(map, "Timer ausschalten",   "Turn timer off",    "Isključi tajmer",    "Zamanlayıcıyı kapat");
        put(map, "🌙  Schlaf-Timer aus",
            "🌙  Sleep timer off",
            "🌙  Tajmer za spavanje isključen",
            "🌙  Uyku zamanlayıcı kapalı");
        // One space after the moon emoji, while "🌙  Schlaf-Timer: {0}" above has two spaces and a
        // colon. They are separate entries.
        put(map, "🌙 Schlaf-Timer",     "🌙 Sleep timer",   "🌙 Tajmer za spavanje",  "🌙 Uyku zamanlayıcı");
        put(map, "Aktiv – {0}",         "Active – {0}",      "Aktivno – {0}",      "Etkin – {0}");
        put(map, "Fenraro schließt sich automatisch.",
            "Fenraro closes automatically.",
            "Fenraro se zatvara automatski.",
            "Fenraro otomatik olarak kapanır.");
        put(map, "Zoom (füllen)",       "Zoom (fill)",       "Zoom (popuni)",      "Yakınlaştır (doldur)");
        put(map, "Strecken",            "Stretch",           "Razvuci",            "Uzat");
        put(map, "Original",            "Original",          "Original",           "Orijinal");
        put(map, "Tonspur {0}",         "Audio track {0}",   "Audio zapis {0}",    "Ses parçası {0}");
        put(map, "💬  Untertitel aus",  "💬  Subtitles off",  "💬  Titlovi isključeni", "💬  Altyazı kapalı");
        put(map, "Untertitel {0}",      "Subtitles {0}",     "Titlovi {0}",        "Altyazı {0}");
        put(map, "Dieser Sender hat nur eine Tonspur und keine Untertitel",
            "This channel has only one audio track and no subtitles",
            "Ovaj kanal ima samo jedan audio zapis i nema titlove",
            "Bu kanalın yalnızca bir ses parçası var, altyazı yok");
        put(map, "Ton & Untertitel",    "Audio & subtitles",  "Zvuk i titlovi",     "Ses ve altyazı");
        // The runs of spaces between the three hints are kept in each value, so the hint bar keeps
        // its column gaps.
        put(map, "▲ ▼  Sender wechseln     OK  Senderliste     ▶  Optionen",
            "▲ ▼  Switch channel     OK  Channel list     ▶  Options",
            "▲ ▼  Promijeni kanal     OK  Lista kanala     ▶  Opcije",
            "▲ ▼  Kanal değiştir     OK  Kanal listesi     ▶  Seçenekler");
        put(map, "Aktuelle Liste",      "Current list",      "Trenutna lista",     "Mevcut liste");
        // The spacing around the angle brackets and before {1} is copied exactly. Each value
        // changes only the word after {1}.
        put(map, "‹   {0}   ›     {1} Sender",
            "‹   {0}   ›     {1} channels",
            "‹   {0}   ›     {1} kanala",
            "‹   {0}   ›     {1} kanal");
        // Two spaces around the middle dot. The part4 key "{0} · {1} Sender" has single spaces and
        // is a separate entry.
        put(map, "{0}  ·  {1} Sender",  "{0}  ·  {1} channels", "{0}  ·  {1} kanala",  "{0}  ·  {1} kanal");
    }

    /**
     * This part covers login and playlist load errors, profile selection and editing, programme
     * reminders, seasonal theme names, settings section names, playlist management and testing,
     * and the general settings page.
     */
    private final void part2(HashMap<String, String[]> map) {
        put(map, "Benutzername oder Passwort falsch",
            "Wrong username or password",
            "Pogrešno korisničko ime ili lozinka",
            "Kullanıcı adı veya şifre yanlış");
        put(map, "Abo nicht aktiv ({0})",
            "Subscription not active ({0})",
            "Pretplata nije aktivna ({0})",
            "Abonelik aktif değil ({0})");
        put(map, "Playlist konnte nicht geladen werden",
            "Playlist couldn't be loaded",
            "Playlista nije mogla biti učitana",
            "Oynatma listesi yüklenemedi");
        put(map, "Die Playlist enthält keine Live-Sender",
            "The playlist contains no live channels",
            "Playlista ne sadrži live kanale",
            "Oynatma listesinde canlı kanal yok");
        put(map, "Das ist keine gültige Playlist – Link prüfen",
            "That's not a valid playlist – check the link",
            "To nije ispravna playlista – provjeri link",
            "Bu geçerli bir oynatma listesi değil – linki kontrol et");
        // Quoted by the part3 entry about asking on start, whose values repeat this phrase in
        // their own quotes.
        put(map, "Wer schaut?",
            "Who's watching?",
            "Ko gleda?",
            "Kim izliyor?");

        // Two similar instructions, this one and the next, differ only in the gesture. Entry 608
        // begins with a space and "=" so it reads as a continuation of other text.
        put(map, "OK lange drücken", "Hold OK", "Drži OK", "OK'a basılı tut");
        put(map, "Lange tippen", "Long-press", "Dugo pritisni", "Uzun bas");
        // The leading space and equals sign are part of the key and of every value. Joined after
        // "OK lange drücken", English reads "Hold OK = rename or delete".
        put(map, " = umbenennen oder löschen", " = rename or delete", " = preimenuj ili obriši", " = yeniden adlandır veya sil");
        put(map, "Hinzufügen", "Add", "Dodaj", "Ekle");
        put(map, "Neues Profil", "New profile", "Novi profil", "Yeni profil");
        put(map, "Wie heißt die Person? Der Name wird auch für die Begrüßung verwendet.",
            "What's the person's name? The name is also used for the greeting.",
            "Kako se osoba zove? Ime se koristi i za pozdrav.",
            "Kişinin adı ne? Bu ad karşılamada da kullanılır.");
        // The example name changes per language instead of being copied.
        put(map, "Name, z. B. Maria", "Name, e.g. Maria", "Ime, npr. Marija", "Ad, örn. Ayşe");
        put(map, "Anlegen", "Create", "Kreiraj", "Oluştur");
        put(map, "Als Kinderprofil anlegen", "Create as kids profile", "Kreiraj kao dječiji profil", "Çocuk profili olarak oluştur");
        put(map, "Bitte einen Namen eingeben", "Please enter a name", "Unesi ime", "Lütfen bir ad gir");
        // German „“ quotes become “ ” in English and Turkish. Turkish puts the quoted name first.
        put(map, "Profil „{0}“ angelegt", "Profile “{0}” created", "Profil „{0}“ kreiran", "“{0}” profili oluşturuldu");
        put(map, "Neues Kinderprofil", "New kids profile", "Novi dječiji profil", "Yeni çocuk profili");
        put(map, "Gesperrte Kategorien sind hier ausgeblendet. PIN unter Einstellungen → Profile festlegen.",
            "Locked categories are hidden here. Set a PIN under Settings → Profiles.",
            "Zaključane kategorije su ovdje sakrivene. PIN postavi u Postavke → Profili.",
            "Kilitli kategoriler burada gizlenir. PIN'i Ayarlar → Profiller altından belirle.");
        put(map, "Name, z. B. Kinder", "Name, e.g. Kids", "Ime, npr. Djeca", "Ad, örn. Çocuklar");
        put(map, "Kinder", "Kids", "Djeca", "Çocuklar");
        put(map, "Kinderprofil „{0}“ angelegt", "Kids profile “{0}” created", "Dječiji profil „{0}“ kreiran", "“{0}” çocuk profili oluşturuldu");
        put(map, "Im Kinderprofil nicht möglich", "Not possible in the kids profile", "Nije moguće u dječijem profilu", "Çocuk profilinde mümkün değil");
        put(map, "Profil löschen", "Delete profile", "Obriši profil", "Profili sil");
        put(map, "„{0}“ löschen?", "Delete “{0}”?", "Obrisati „{0}“?", "“{0}” silinsin mi?");
        put(map, "Favoriten und „Zuletzt gesehen“ dieses Profils werden entfernt.",
            "This profile's favourites and “Recently watched” will be removed.",
            "Favoriti i „Nedavno gledano“ ovog profila bit će uklonjeni.",
            "Bu profilin favorileri ve “Son izlenenler” kaldırılacak.");
        put(map, "Löschen", "Delete", "Obriši", "Sil");
        put(map, "Profil bearbeiten", "Edit profile", "Uredi profil", "Profili düzenle");
        put(map, "Name", "Name", "Ime", "Ad");
        put(map, "beginnt jetzt", "starts now", "počinje sada", "şimdi başlıyor");
        put(map, "beginnt in {0} Min.", "starts in {0} min.", "počinje za {0} min.", "{0} dk sonra başlıyor");
        // Turkish has no word between the placeholders and writes "{0} · {1}" instead.
        put(map, "{0} auf {1}", "{0} on {1}", "{0} na {1}", "{0} · {1}");
        put(map, "Umschalten", "Switch", "Prebaci", "Geç");
        put(map, "Sender nicht gefunden", "Channel not found", "Kanal nije pronađen", "Kanal bulunamadı");
        // Paired with "An" in part5, which maps to "On".
        put(map, "Aus", "Off", "Isključeno", "Kapalı");
        // This entry and the following ones alternate season names and greetings for each season.
        put(map, "Winter", "Winter", "Zima", "Kış");
        put(map, "Frühling", "Spring", "Proljeće", "İlkbahar");
        put(map, "Schönen Frühling", "Happy spring", "Ugodno proljeće", "İyi baharlar");
        put(map, "Sommer", "Summer", "Ljeto", "Yaz");
        put(map, "Schönen Sommer", "Happy summer", "Ugodno ljeto", "İyi yazlar");
        put(map, "Herbst", "Autumn", "Jesen", "Sonbahar");
        put(map, "Gemütlichen Herbst", "Cosy autumn", "Ugodna jesen", "Keyifli sonbaharlar");
        put(map, "Silvester", "New Year's Eve", "Nova godina", "Yılbaşı");
        put(map, "Frohes neues Jahr", "Happy New Year", "Sretna Nova godina", "Mutlu yıllar");
        put(map, "Nordlicht", "Northern lights", "Polarna svjetlost", "Kuzey ışıkları");
        put(map, "Sternenhimmel", "Starry sky", "Zvjezdano nebo", "Yıldızlı gökyüzü");
        put(map, "Stadtlichter", "City lights", "Gradska svjetla", "Şehir ışıkları");
        put(map, "Tiefsee", "Deep sea", "Duboko more", "Derin deniz");
        put(map, "Neon", "Neon", "Neon", "Neon");
        // Kapitel-Namen in den Einstellungen
        put(map, "Allgemein", "General", "Općenito", "Genel");
        // The key is already English. Only Croatian and Turkish change.
        put(map, "Playlists", "Playlists", "Playliste", "Oynatma listeleri");
        put(map, "Aussehen", "Appearance", "Izgled", "Görünüm");
        put(map, "Profile & Kinder", "Profiles & Kids", "Profili i djeca", "Profiller ve Çocuklar");
        put(map, "Datum & Uhrzeit", "Date & Time", "Datum i vrijeme", "Tarih ve Saat");
        put(map, "Töne", "Sounds", "Zvukovi", "Sesler");
        put(map, "Updates", "Updates", "Ažuriranja", "Güncellemeler");
        put(map, "System", "System", "Sistem", "Sistem");
        put(map, "Einstellungen sind im Kinderprofil gesperrt",
            "Settings are locked in the kids profile",
            "Postavke su zaključane u dječijem profilu",
            "Ayarlar çocuk profilinde kilitli");
        // The symbol at the end follows two spaces in key and values alike.
        put(map, "Ausblenden  ⌃", "Hide  ⌃", "Sakrij  ⌃", "Gizle  ⌃");
        put(map, "Anzeigen  ›", "Show  ›", "Prikaži  ›", "Göster  ›");
        put(map, "Lange OK = löschen", "Hold OK = delete", "Drži OK = obriši", "OK'a basılı tut = sil");
        put(map, "Lange tippen = löschen", "Long-press = delete", "Dugo pritisni = obriši", "Uzun bas = sil");
        put(map, "Deine Playlists", "Your playlists", "Tvoje playliste", "Oynatma listelerin");
        put(map, "● Aktiv", "● Active", "● Aktivno", "● Etkin");
        put(map, "Aktivieren", "Activate", "Aktiviraj", "Etkinleştir");
        // The count-based rule itself is not here. This is only the message text, stored like
        // every other entry.
        put(map, "Die letzte Playlist kann nicht gelöscht werden",
            "The last playlist can't be deleted",
            "Posljednja playlista se ne može obrisati",
            "Son oynatma listesi silinemez");
        put(map, "{0} gelöscht", "{0} deleted", "{0} obrisano", "{0} silindi");
        put(map, "{0} ist jetzt aktiv", "{0} is now active", "{0} je sada aktivna", "{0} artık etkin");
        put(map, "Playlists testen", "Test playlists", "Testiraj playliste", "Oynatma listelerini test et");
        put(map, "Prüft jede Playlist und zeigt, ob und warum sie nicht lädt",
            "Checks every playlist and shows whether and why it won't load",
            "Provjerava svaku playlistu i pokazuje da li se i zašto ne učitava",
            "Her oynatma listesini kontrol eder, yüklenip yüklenmediğini ve nedenini gösterir");
        put(map, "Testen ›", "Test ›", "Testiraj ›", "Test et ›");
        put(map, "Ausgeblendete Sender & Kategorien",
            "Hidden channels & categories",
            "Sakriveni kanali i kategorije",
            "Gizli kanallar ve kategoriler");
        put(map, "Keine", "None", "Nema", "Yok");
        // Two placeholders with the same single-space separators in every value.
        put(map, "{0} Sender · {1} Kategorien",
            "{0} channels · {1} categories",
            "{0} kanala · {1} kategorija",
            "{0} kanal · {1} kategori");
        put(map, "Ansehen ›", "View ›", "Pogledaj ›", "Görüntüle ›");
        put(map, "Eigene Sortierung zurücksetzen",
            "Reset custom order",
            "Resetuj vlastiti redoslijed",
            "Özel sıralamayı sıfırla");
        put(map, "Sender und Kategorien wieder in Original-Reihenfolge",
            "Channels and categories back in their original order",
            "Kanali i kategorije ponovo u originalnom redoslijedu",
            "Kanallar ve kategoriler orijinal sırasına döner");
        put(map, "Zurücksetzen", "Reset", "Resetuj", "Sıfırla");
        put(map, "Sortierung zurückgesetzt", "Order reset", "Redoslijed resetovan", "Sıralama sıfırlandı");
        put(map, "Sortieren & Ausblenden: OK auf einem Sender oder einer Kategorie lange drücken",
            "Sort & hide: hold OK on a channel or category",
            "Sortiranje i sakrivanje: drži OK na kanalu ili kategoriji",
            "Sırala ve gizle: bir kanalda veya kategoride OK'a basılı tut");
        put(map, "Sortieren & Ausblenden: Sender oder Kategorie lange antippen",
            "Sort & hide: long-press a channel or category",
            "Sortiranje i sakrivanje: dugo pritisni kanal ili kategoriju",
            "Sırala ve gizle: bir kanala veya kategoriye uzun bas");
        put(map, "Neue Playlist", "New playlist", "Nova playlista", "Yeni oynatma listesi");
        put(map, "Per Handy übertragen", "Transfer via phone", "Prenesi preko mobitela", "Telefonla aktar");
        put(map, "QR-Code scannen – am einfachsten",
            "Scan QR code – the easiest way",
            "Skeniraj QR kod – najjednostavnije",
            "QR kodu tara – en kolayı");
        put(map, "Öffnen  ›", "Open  ›", "Otvori  ›", "Aç  ›");
        put(map, "Selbst eingeben", "Enter manually", "Unesi ručno", "Elle gir");
        put(map, "M3U-Link oder Xtream-Login",
            "M3U link or Xtream login",
            "M3U link ili Xtream prijava",
            "M3U linki veya Xtream girişi");
        put(map, "Name, z. B. Zweitanbieter",
            "Name, e.g. Second provider",
            "Ime, npr. Drugi provajder",
            "Ad, örn. İkinci sağlayıcı");
        put(map, "Playlist-Link, beginnt mit http://",
            "Playlist link, starts with http://",
            "Link playliste, počinje sa http://",
            "Oynatma listesi linki, http:// ile başlar");
        put(map, "Server, z. B. http://server:8080",
            "Server, e.g. http://server:8080",
            "Server, npr. http://server:8080",
            "Sunucu, örn. http://server:8080");
        put(map, "Hinzufügen und laden", "Add and load", "Dodaj i učitaj", "Ekle ve yükle");
        put(map, "Playlists werden geprüft …",
            "Checking playlists …",
            "Playliste se provjeravaju …",
            "Oynatma listeleri kontrol ediliyor …");
        put(map, "Das kann bis zu einer Minute dauern.",
            "This can take up to a minute.",
            "To može trajati do jedne minute.",
            "Bu bir dakika kadar sürebilir.");
        // The check mark and two spaces come before {0} in all values.
        put(map, "✓  {0} Sender",
            "✓  {0} channels",
            "✓  {0} kanala",
            "✓  {0} kanal");
        // This key and the next are fragments with spaces at their edges. Joined as 3, " von ", 5,
        // " geprüft …", English reads "3 of 5 checked …" and Turkish "3 / 5 kontrol edildi …".
        put(map, " von ", " of ", " od ", " / ");
        put(map, " geprüft …", " checked …", " provjereno …", " kontrol edildi …");
        put(map, "Ergebnis", "Result", "Rezultat", "Sonuç");
        put(map, "Alles wieder einblenden",
            "Show everything again",
            "Ponovo prikaži sve",
            "Hepsini yeniden göster");
        put(map, "Kategorie: {0}", "Category: {0}", "Kategorija: {0}", "Kategori: {0}");
        put(map, "Ausgeblendet", "Hidden", "Sakriveno", "Gizli");
        put(map, "Antippen bzw. OK = wieder einblenden",
            "Tap or OK = show again",
            "Dodirni ili OK = ponovo prikaži",
            "Dokun veya OK = yeniden göster");
        // Same wording as the key in English. The Croatian and Turkish words change while {0}
        // stays last.
        put(map, "Playlist {0}", "Playlist {0}", "Playlista {0}", "Oynatma listesi {0}");
        put(map, "Bitte einen gültigen Playlist-Link eingeben",
            "Please enter a valid playlist link",
            "Unesi ispravan link playliste",
            "Lütfen geçerli bir oynatma listesi linki gir");
        put(map, "Bitte Server, Benutzername und Passwort ausfüllen",
            "Please fill in server, username and password",
            "Popuni server, korisničko ime i lozinku",
            "Lütfen sunucu, kullanıcı adı ve şifreyi doldur");
        put(map, "{0} hinzugefügt – wird geladen",
            "{0} added – loading",
            "{0} dodano – učitava se",
            "{0} eklendi – yükleniyor");
        put(map, "Sprache", "Language", "Jezik", "Dil");
        put(map, "Sprache der App", "App language", "Jezik aplikacije", "Uygulama dili");
        // Two spaces before the chevron, kept in each value.
        put(map, "Ändern  ›", "Change  ›", "Promijeni  ›", "Değiştir  ›");
        put(map, "Beim Start", "On start", "Pri pokretanju", "Açılışta");
        put(map, "Letzten Sender öffnen", "Open last channel", "Otvori posljednji kanal", "Son kanalı aç");
        put(map, "Nach dem Intro direkt weiterschauen",
            "Keep watching right after the intro",
            "Nastavi gledati odmah nakon intra",
            "Girişten hemen sonra izlemeye devam et");
        put(map, "Live-Vorschau", "Live preview", "Live pregled", "Canlı önizleme");
        put(map, "Kleines Live-Bild rechts beim Durchblättern",
            "Small live picture on the right while browsing",
            "Mala live slika desno dok listaš",
            "Gezinirken sağda küçük canlı görüntü");
        put(map, "Begrüßung im Intro", "Greeting in the intro", "Pozdrav u intru", "Girişte karşılama");
        put(map, "Name eintragen, dann begrüßt dich die App",
            "Enter a name and the app will greet you",
            "Unesi ime i aplikacija će te pozdraviti",
            "Bir ad gir, uygulama seni karşılasın");
        // {0} stays after the colon in every language.
        put(map, "Vorschau: {0}", "Preview: {0}", "Pregled: {0}", "Önizleme: {0}");
        put(map, "Begrüßung anzeigen", "Show greeting", "Prikaži pozdrav", "Karşılamayı göster");
        put(map, "Nur beim Start der App",
            "Only when the app starts",
            "Samo pri pokretanju aplikacije",
            "Yalnızca uygulama açılırken");
        put(map, "Den Namen änderst du unter Profile & Kinder.",
            "You can change the name under Profiles & Kids.",
            "Ime mijenjaš u Profili i djeca.",
            "Adı Profiller ve Çocuklar altından değiştirebilirsin.");
        // This heading sits at the end of this part. The settings it introduces start at the top
        // of part3.
        put(map, "Flüssiges Bild", "Smooth picture", "Glatka slika", "Akıcı görüntü");
    }

    /**
     * This part covers frame rate and player settings, time zone city labels, the clock and date
     * display, design and interface size, sounds, updates, profiles and the parental PIN, the plan
     * page, system actions, cache clearing and error reports.
     */
    private final void part3(HashMap<String, String[]> map) {
        put(map, "Bildfrequenz anpassen", "Match frame rate", "Prilagodi broj sličica", "Kare hızını eşitle");
        // The 50 Hz figure is written into the key. Changing it means changing the key and all
        // three values together.
        put(map, "Fernseher stellt sich auf 50 Hz um – dabei wird das Bild kurz schwarz",
            "TV switches to 50 Hz – the picture goes black for a moment",
            "Televizor prelazi na 50 Hz – slika na trenutak bude crna",
            "TV 50 Hz'e geçer – görüntü bir anlığına kararır");
        put(map, "Player", "Player", "Plejer", "Oynatıcı");
        put(map, "Bildformat beim Fernsehen",
            "Picture format while watching",
            "Format slike pri gledanju",
            "İzlerken görüntü formatı");
        // City labels repeat the key where the name is the same in every language. They change
        // only where a language spells it differently.
        put(map, "Chicago", "Chicago", "Chicago", "Chicago");
        put(map, "New York", "New York", "New York", "New York");
        put(map, "London · Lissabon", "London · Lisbon", "London · Lisabon", "Londra · Lizbon");
        put(map, "Wien · Berlin · Zürich", "Vienna · Berlin · Zurich", "Beč · Berlin · Cirih", "Viyana · Berlin · Zürih");
        put(map, "Sarajevo · Belgrad · Zagreb", "Sarajevo · Belgrade · Zagreb", "Sarajevo · Beograd · Zagreb", "Saraybosna · Belgrad · Zagreb");
        put(map, "Athen · Bukarest", "Athens · Bucharest", "Atina · Bukurešt", "Atina · Bükreş");
        // Only Turkish differs, using the dotted capital İ.
        put(map, "Istanbul", "Istanbul", "Istanbul", "İstanbul");
        put(map, "Moskau", "Moscow", "Moskva", "Moskova");
        put(map, "Dubai", "Dubai", "Dubai", "Dubai");
        put(map, "Oben rechts wird keine Uhr angezeigt.",
            "No clock is shown at the top right.",
            "Gore desno se ne prikazuje sat.",
            "Sağ üstte saat gösterilmiyor.");
        put(map, "Anzeige oben rechts", "Shown at the top right", "Prikaz gore desno", "Sağ üstte gösterim");
        put(map, "Uhrzeit anzeigen", "Show time", "Prikaži vrijeme", "Saati göster");
        put(map, "Neben deinem Profil-Symbol",
            "Next to your profile icon",
            "Pored ikone tvog profila",
            "Profil simgenin yanında");
        put(map, "Datum anzeigen", "Show date", "Prikaži datum", "Tarihi göster");
        // The example date is localised. Turkish puts day number and month before the weekday.
        put(map, "z. B. „Mo, 9. Nov“", "e.g. “Mon, 9 Nov”", "npr. „pon, 9. nov“", "örn. “9 Kas Pzt”");
        put(map, "Format", "Format", "Format", "Biçim");
        // Two spaces separate the label from the parenthesised example. The example time stays the
        // same in all values.
        put(map, "24 Stunden  (20:15)",
            "24-hour  (20:15)",
            "24 sata  (20:15)",
            "24 saat  (20:15)");
        // The "PM" example is kept in every language.
        put(map, "12 Stunden  (8:15 PM)",
            "12-hour  (8:15 PM)",
            "12 sati  (8:15 PM)",
            "12 saat  (8:15 PM)");
        put(map, "Zeitzone", "Time zone", "Vremenska zona", "Saat dilimi");
        // This is a different key from "Automatisch ({0})" below, which takes a value in
        // parentheses.
        put(map, "Automatisch", "Automatic", "Automatski", "Otomatik");
        // {0} follows the middle dot and stays last in every value.
        put(map, "Wie das Gerät · {0}",
            "Same as device · {0}",
            "Kao na uređaju · {0}",
            "Cihazla aynı · {0}");
        put(map, "Uhrzeit des Geräts einstellen",
            "Set the device time",
            "Podesi vrijeme uređaja",
            "Cihaz saatini ayarla");
        put(map, "Öffnet die Android-Einstellungen",
            "Opens the Android settings",
            "Otvara Android postavke",
            "Android ayarlarını açar");
        put(map, "Auf diesem Gerät nicht möglich",
            "Not possible on this device",
            "Nije moguće na ovom uređaju",
            "Bu cihazda mümkün değil");
        put(map, "Design", "Design", "Dizajn", "Tasarım");
        put(map, "Akzentfarbe", "Accent colour", "Boja naglaska", "Vurgu rengi");
        put(map, "Hintergrund", "Background", "Pozadina", "Arka plan");
        // {0} stays inside the parentheses after the translated word.
        put(map, "Automatisch ({0})", "Automatic ({0})", "Automatski ({0})", "Otomatik ({0})");
        put(map, "Thema & Effekte", "Theme & effects", "Tema i efekti", "Tema ve efektler");
        put(map, "Stärke der Effekte", "Effect strength", "Jačina efekata", "Efekt yoğunluğu");
        put(map, "Dezent", "Subtle", "Diskretno", "Hafif");
        put(map, "Normal", "Normal", "Normalno", "Normal");
        put(map, "Viel", "Lots", "Puno", "Yoğun");
        put(map, "Automatisch = passend zur Jahreszeit, zu Silvester mit Feuerwerk.",
            "Automatic = matches the season, with fireworks on New Year's Eve.",
            "Automatski = prema godišnjem dobu, za Novu godinu s vatrometom.",
            "Otomatik = mevsime göre, yılbaşında havai fişekli.");
        put(map, "Größe der Oberfläche", "Interface size", "Veličina prikaza", "Arayüz boyutu");
        put(map, "Klein", "Small", "Malo", "Küçük");
        put(map, "Mittel", "Medium", "Srednje", "Orta");
        put(map, "Groß", "Large", "Veliko", "Büyük");
        put(map, "Größe: {0}", "Size: {0}", "Veličina: {0}", "Boyut: {0}");
        put(map, "Mittel ist der Standard. Klein zeigt mehr Sender auf einmal.",
            "Medium is the default. Small shows more channels at once.",
            "Srednje je standard. Malo prikazuje više kanala odjednom.",
            "Orta varsayılandır. Küçük, aynı anda daha fazla kanal gösterir.");
        // English and Croatian give the same words as "Töne" in part2, but the German keys differ,
        // so both entries are needed.
        put(map, "Klänge", "Sounds", "Zvukovi", "Sesler");
        put(map, "Navigations-Tick", "Navigation tick", "Zvuk navigacije", "Gezinme sesi");
        put(map, "Beim Bewegen mit den Pfeiltasten",
            "When moving with the arrow keys",
            "Pri kretanju strelicama",
            "Yön tuşlarıyla gezinirken");
        put(map, "Öffnen-Swoosh", "Open swoosh", "Zvuk otvaranja", "Açılış sesi");
        put(map, "Beim Öffnen von Sendern und Menüs",
            "When opening channels and menus",
            "Pri otvaranju kanala i menija",
            "Kanallar ve menüler açılırken");
        put(map, "Intro-Klang", "Intro sound", "Zvuk intra", "Giriş sesi");
        put(map, "Beim Start zusammen mit dem Logo",
            "At start together with the logo",
            "Pri pokretanju, zajedno s logom",
            "Açılışta logoyla birlikte");
        put(map, "Lautstärke", "Volume", "Jačina zvuka", "Ses düzeyi");
        // {0} follows the word for version in all values.
        put(map, "Installiert: Version {0}", "Installed: version {0}", "Instalirano: verzija {0}", "Yüklü: sürüm {0}");
        put(map, "Jetzt aktualisieren", "Update now", "Ažuriraj sada", "Şimdi güncelle");
        put(map, "Beim Start nach Updates suchen",
            "Check for updates on start",
            "Traži ažuriranja pri pokretanju",
            "Açılışta güncellemeleri kontrol et");
        // The 6-hour figure is part of the key, as with the 50 Hz entry.
        put(map, "Höchstens alle 6 Stunden, im Hintergrund",
            "At most every 6 hours, in the background",
            "Najviše svakih 6 sati, u pozadini",
            "En fazla 6 saatte bir, arka planda");
        put(map, "Erweitert", "Advanced", "Napredno", "Gelişmiş");
        put(map, "Update-Adresse", "Update address", "Adresa za ažuriranja", "Güncelleme adresi");
        put(map, "Standard", "Default", "Standard", "Varsayılan");
        put(map, "Eigene Adresse", "Custom address", "Vlastita adresa", "Özel adres");
        // The equals sign stays between the instruction and {0} in every value.
        put(map, "Leer lassen = {0}",
            "Leave empty = {0}",
            "Ostavi prazno = {0}",
            "Boş bırak = {0}");
        put(map, "Profile", "Profiles", "Profili", "Profiller");
        put(map, "Kinderprofil", "Kids profile", "Dječiji profil", "Çocuk profili");
        put(map, "Profil", "Profile", "Profil", "Profil");
        put(map, "Wechseln", "Switch", "Prebaci", "Geç");
        put(map, "Neues Profil anlegen", "Create new profile", "Kreiraj novi profil", "Yeni profil oluştur");
        put(map, "Mit eigenem Namen und eigenen Favoriten",
            "With its own name and favourites",
            "S vlastitim imenom i favoritima",
            "Kendi adı ve favorileriyle");
        // The quoted name moves to the front in Turkish. The rest of the sentence follows the
        // dash.
        put(map, "Profil „{0}“ angelegt – beim Start wird jetzt gefragt, wer schaut",
            "Profile “{0}” created – the app will now ask who's watching on start",
            "Profil „{0}“ kreiran – pri pokretanju će se sada pitati ko gleda",
            "“{0}” profili oluşturuldu – açılışta artık kimin izlediği sorulacak");
        put(map, "Beim Start fragen", "Ask on start", "Pitaj pri pokretanju", "Açılışta sor");
        // The quote inside repeats the "Wer schaut?" text and each value quotes its own
        // translation of it.
        put(map, "Zeigt „Wer schaut?“ nach dem Intro",
            "Shows “Who's watching?” after the intro",
            "Prikazuje „Ko gleda?“ nakon intra",
            "Girişten sonra “Kim izliyor?” gösterir");
        put(map, "Kindersperre", "Parental lock", "Roditeljska zaštita", "Çocuk kilidi");
        put(map, "Noch keine PIN – ohne PIN kann jeder das Kinderprofil verlassen",
            "No PIN yet – without a PIN anyone can leave the kids profile",
            "Još nema PIN-a – bez PIN-a svako može napustiti dječiji profil",
            "Henüz PIN yok – PIN olmadan herkes çocuk profilinden çıkabilir");
        put(map, "Wird zum Verlassen des Kinderprofils gebraucht",
            "Needed to leave the kids profile",
            "Potreban za izlazak iz dječijeg profila",
            "Çocuk profilinden çıkmak için gerekir");
        put(map, "Festlegen", "Set", "Postavi", "Belirle");
        put(map, "Ändern", "Change", "Promijeni", "Değiştir");
        put(map, "PIN entfernen", "Remove PIN", "Ukloni PIN", "PIN'i kaldır");
        put(map, "Entfernen", "Remove", "Ukloni", "Kaldır");
        put(map, "Aktuelle PIN", "Current PIN", "Trenutni PIN", "Mevcut PIN");
        put(map, "PIN entfernt", "PIN removed", "PIN uklonjen", "PIN kaldırıldı");
        put(map, "Lade zuerst eine Playlist – dann kannst du Kategorien für Kinder sperren.",
            "Load a playlist first – then you can lock categories for kids.",
            "Prvo učitaj playlistu – onda možeš zaključati kategorije za djecu.",
            "Önce bir oynatma listesi yükle – sonra çocuklar için kategorileri kilitleyebilirsin.");
        put(map, "Kategorien für Kinder sperren", "Lock categories for kids", "Zaključaj kategorije za djecu", "Çocuklar için kategorileri kilitle");
        put(map, "Noch keine gesperrt", "None locked yet", "Još ništa zaključano", "Henüz kilitli yok");
        put(map, "{0} gesperrt", "{0} locked", "Zaključano: {0}", "{0} kilitli");
        put(map, "Im Kinderprofil ausgeblendet",
            "Hidden in the kids profile",
            "Sakriveno u dječijem profilu",
            "Çocuk profilinde gizli");
        put(map, "Zu normalem Profil machen", "Make normal profile", "Pretvori u običan profil", "Normal profil yap");
        put(map, "Zu Kinderprofil machen", "Make kids profile", "Pretvori u dječiji profil", "Çocuk profili yap");
        put(map, "Der Name wird auch für die Begrüßung verwendet. Leer lassen = keine Begrüßung.",
            "The name is also used for the greeting. Leave empty = no greeting.",
            "Ime se koristi i za pozdrav. Ostavi prazno = bez pozdrava.",
            "Ad, karşılamada da kullanılır. Boş bırak = karşılama yok.");
        put(map, "Neue PIN", "New PIN", "Novi PIN", "Yeni PIN");
        // The digit count is literal text, as in the next entry.
        put(map, "4 Ziffern", "4 digits", "4 cifre", "4 rakam");
        put(map, "Bitte 4 Ziffern", "Please use 4 digits", "Unesi 4 cifre", "Lütfen 4 rakam gir");
        put(map, "PIN wiederholen", "Repeat PIN", "Ponovi PIN", "PIN'i tekrarla");
        put(map, "PIN gespeichert", "PIN saved", "PIN spremljen", "PIN kaydedildi");
        put(map, "Die PINs stimmen nicht überein", "The PINs don't match", "PIN-ovi se ne podudaraju", "PIN'ler eşleşmiyor");
        put(map, "Dein Plan",           "Your plan",         "Tvoj plan",          "Planın");
        // Lifetime stays untranslated in English and Croatian, as in the other plan entries.
        put(map, "Das ist deine private Version – alles ist frei. Abo und Lifetime werden erst aktiv, wenn die App im Store ist.",
            "This is your private version – everything is free. Subscription and Lifetime only become active once the app is in the store.",
            "Ovo je tvoja privatna verzija – sve je besplatno. Pretplata i Lifetime postaju aktivni tek kad je aplikacija u trgovini.",
            "Bu senin özel sürümün – her şey ücretsiz. Abonelik ve Ömür boyu, uygulama mağazaya çıkınca etkinleşir.");
        put(map, "Abo oder Lifetime ansehen",
            "View subscription or Lifetime",
            "Pogledaj pretplatu ili Lifetime",
            "Abonelik veya Ömür boyu seçeneğini gör");
        // Two placeholders, each after its plan name. Turkish translates the second plan name.
        put(map, "Monatlich {0} · Lifetime {1}",
            "Monthly {0} · Lifetime {1}",
            "Mjesečno {0} · Lifetime {1}",
            "Aylık {0} · Ömür boyu {1}");
        put(map, "Öffnen", "Open", "Otvori", "Aç");
        put(map, "Nach Neuinstallation oder auf einem neuen Gerät",
            "After reinstalling or on a new device",
            "Nakon ponovne instalacije ili na novom uređaju",
            "Yeniden yüklemeden sonra veya yeni bir cihazda");
        put(map, "Prüfen", "Check", "Provjeri", "Kontrol et");
        // The quoted store section is translated inside each value's own quote marks.
        put(map, "Kündigen kannst du jederzeit im Store unter „Abos“.",
            "You can cancel anytime in the store under “Subscriptions”.",
            "Otkazati možeš bilo kad u trgovini pod „Pretplate“.",
            "İstediğin zaman mağazada “Abonelikler” altından iptal edebilirsin.");
        put(map, "Rechtliches",         "Legal",             "Pravno",             "Yasal");
        put(map, "Aktionen",            "Actions",           "Radnje",             "İşlemler");
        put(map, "App neu starten",     "Restart app",       "Ponovo pokreni aplikaciju", "Uygulamayı yeniden başlat");
        put(map, "Startet Fenraro komplett neu", "Restarts Fenraro completely", "Potpuno ponovo pokreće Fenraro", "Fenraro'i tamamen yeniden başlatır");
        // English gives "Restart" both here and for "Neu starten" in part4. The two German keys
        // stay separate entries.
        put(map, "Neustart",            "Restart",           "Restart",               "Yeniden başlat");
        put(map, "Playlist neu laden",  "Reload playlist",   "Ponovo učitaj playlistu", "Oynatma listesini yeniden yükle");
        put(map, "Holt die Senderliste frisch vom Anbieter",
            "Fetches a fresh channel list from the provider",
            "Preuzima svježu listu kanala od provajdera",
            "Kanal listesini sağlayıcıdan yeniden alır");
        // This is the bare label, a different key from "↻  Neu laden" in part1.
        put(map, "Neu laden",           "Reload",            "Ponovo učitaj",      "Yeniden yükle");
        put(map, "Wird beim Zurückgehen neu geladen",
            "Will reload when you go back",
            "Učitat će se ponovo kad se vratiš",
            "Geri dönünce yeniden yüklenecek");
        put(map, "Zwischenspeicher leeren", "Clear cache",   "Očisti keš",          "Önbelleği temizle");
        put(map, "Löscht Logos und gespeicherte Listen – Favoriten bleiben",
            "Deletes logos and saved lists – favourites stay",
            "Briše logotipe i spremljene liste – favoriti ostaju",
            "Logoları ve kayıtlı listeleri siler – favoriler kalır");
        put(map, "Leeren", "Clear", "Očisti", "Temizle");
        put(map, "Zwischenspeicher geleert", "Cache cleared", "Keš očišćen", "Önbellek temizlendi");
        put(map, "Fehlerberichte",      "Error reports",     "Izvještaji o greškama", "Hata raporları");
        put(map, "Keine Abstürze gespeichert 👍",
            "No crashes saved 👍",
            "Nema spremljenih padova 👍",
            "Kayıtlı çökme yok 👍");
        put(map, "Letzten Bericht teilen",
            "Share latest report",
            "Podijeli posljednji izvještaj",
            "Son raporu paylaş");
        // The "(e)" in the key becomes "(s)" in English and "(a)" in Croatian. Turkish drops it
        // and moves {0} after the word for device.
        put(map, "{0} Bericht(e) auf dem Gerät · ohne Zugangsdaten",
            "{0} report(s) on the device · without login details",
            "{0} izvještaj(a) na uređaju · bez pristupnih podataka",
            "Cihazda {0} rapor · giriş bilgileri olmadan");
        put(map, "Teilen", "Share", "Podijeli", "Paylaş");
        put(map, "Berichte löschen", "Delete reports", "Obriši izvještaje", "Raporları sil");
    }

    /**
     * This part covers the version line, phone transfer screens, the sleep timer warning,
     * background colour names, M3U file and MAC portal setup, arranging channels and categories,
     * hardware playback, accent colours, greetings by time of day, update messages, series and
     * episode labels and the home screen.
     */
    private final void part4(HashMap<String, String[]> map) {
        put(map, "Gelöscht", "Deleted", "Obrisano", "Silindi");
        // Product name and "IPTV Player" are kept. Only the word for version changes.
        put(map, "Fenraro IPTV Player · Version {0}",
            "Fenraro IPTV Player · version {0}",
            "Fenraro IPTV Player · verzija {0}",
            "Fenraro IPTV Player · sürüm {0}");
        put(map, "Backup per Handy",    "Backup via phone", "Backup preko mobitela", "Telefonla yedekleme");
        put(map, "Playlist per Handy",  "Playlist via phone",  "Playlista preko mobitela", "Telefonla oynatma listesi");
        put(map, "Willkommen!",
            "Welcome!",
            "Dobro došli!",
            "Hoş geldin!");
        // The "\n" splits each value into the tap instruction and the scan alternative.
        put(map, "Tippe rechts auf den QR-Code – das Backup öffnet sich hier im Browser.\nOder scanne ihn mit einem anderen Handy im selben WLAN.",
            "Tap the QR code on the right – the backup opens here in the browser.\nOr scan it with another phone on the same Wi-Fi.",
            "Dodirni QR kod desno – backup se otvara ovdje u pregledniku.\nIli ga skeniraj drugim mobitelom u istoj WLAN mreži.",
            "Sağdaki QR koda dokun – yedek burada tarayıcıda açılır.\nYa da aynı Wi-Fi ağındaki başka bir telefonla tara.");
        put(map, "Tippe rechts auf den QR-Code – das Formular öffnet sich hier im Browser.\nDort den Link einfügen und „Senden“ drücken, dann zurück zur App.",
            "Tap the QR code on the right – the form opens here in the browser.\nPaste the link there, press “Send”, then come back to the app.",
            "Dodirni QR kod desno – obrazac se otvara ovdje u pregledniku.\nTamo zalijepi link, pritisni „Pošalji“ i vrati se u aplikaciju.",
            "Sağdaki QR koda dokun – form burada tarayıcıda açılır.\nLinki oraya yapıştır, “Gönder”e bas ve uygulamaya geri dön.");
        // Blank line after the heading, one line per step, two spaces after each step number.
        // Every value keeps this layout, so only the words change.
        put(map, "So geht's:\n\n1.  Handy mit demselben WLAN verbinden\n2.  QR-Code mit der Handy-Kamera scannen\n3.  Backup speichern – oder ein Backup einspielen",
            "Here's how:\n\n1.  Connect your phone to the same Wi-Fi\n2.  Scan the QR code with your phone camera\n3.  Save a backup – or restore one",
            "Evo kako:\n\n1.  Spoji mobitel na istu WLAN mrežu\n2.  Skeniraj QR kod kamerom mobitela\n3.  Spremi backup – ili vrati backup",
            "Nasıl yapılır:\n\n1.  Telefonunu aynı Wi-Fi ağına bağla\n2.  QR kodu telefon kamerasıyla tara\n3.  Yedeği kaydet – ya da bir yedeği geri yükle");
        // Same step layout as the previous entry. The quoted button name in step 3 is the
        // translation of the part1 button "An Fenraro senden".
        put(map, "So einfach geht's:\n\n1.  Handy mit demselben WLAN verbinden\n2.  QR-Code mit der Handy-Kamera scannen\n3.  Playlist eintragen und „An Fenraro senden“",
            "It's this easy:\n\n1.  Connect your phone to the same Wi-Fi\n2.  Scan the QR code with your phone camera\n3.  Enter your playlist and tap “Send to Fenraro”",
            "Ovako je jednostavno:\n\n1.  Spoji mobitel na istu WLAN mrežu\n2.  Skeniraj QR kod kamerom mobitela\n3.  Unesi playlistu i pritisni „Pošalji na Fenraro“",
            "Bu kadar kolay:\n\n1.  Telefonunu aynı Wi-Fi ağına bağla\n2.  QR kodu telefon kamerasıyla tara\n3.  Oynatma listeni gir ve “Fenraro'e gönder”e bas");
        put(map, "Fertig", "Done", "Gotovo", "Tamam");
        put(map, "Hier am Gerät eingeben", "Enter on this device", "Unesi na ovom uređaju", "Bu cihazda gir");
        put(map, "oder diese Adresse im Handy-Browser öffnen",
            "or open this address in your phone's browser",
            "ili otvori ovu adresu u pregledniku na mobitelu",
            "ya da bu adresi telefonunun tarayıcısında aç");
        put(map, "👆 Antippen zum Öffnen", "👆 Tap to open", "👆 Dodirni za otvaranje", "👆 Açmak için dokun");
        put(map, "Formular im Browser öffnen", "Open form in browser", "Otvori obrazac u pregledniku", "Formu tarayıcıda aç");
        // Two "\n" breaks split each value into three lines.
        put(map, "Kein WLAN gefunden.\nBitte mit dem WLAN verbinden\noder hier am Gerät eingeben.",
            "No Wi-Fi found.\nPlease connect to Wi-Fi\nor enter it on this device.",
            "Nije pronađen WLAN.\nSpoji se na WLAN\nili unesi ovdje na uređaju.",
            "Wi-Fi bulunamadı.\nLütfen Wi-Fi'ye bağlan\nya da bu cihazda gir.");
        put(map, "Kein Browser gefunden – bitte „Hier am Gerät eingeben“ nutzen",
            "No browser found – please use “Enter on this device”",
            "Nije pronađen preglednik – koristi „Unesi na ovom uređaju“",
            "Tarayıcı bulunamadı – lütfen “Bu cihazda gir” seçeneğini kullan");
        put(map, "Playlist empfangen ✓",   "Playlist received ✓", "Playlista primljena ✓",  "Oynatma listesi alındı ✓");
        put(map, "„{0}“ wurde verschlüsselt gespeichert.",
            "“{0}” was saved encrypted.",
            "„{0}“ je spremljena šifrovano.",
            "“{0}” şifreli olarak kaydedildi.");
        // The key uses a straight apostrophe. "Los geht’s" in part5 uses a typographic one, so
        // they are two keys with different Turkish values.
        put(map, "Los geht's",          "Let's go",          "Idemo",              "Haydi başlayalım");
        put(map, "Fenraro startet jetzt neu, damit alles übernommen wird.",
            "Fenraro is restarting now so everything is applied.",
            "Fenraro se sada ponovo pokreće da bi sve bilo preuzeto.",
            "Her şeyin uygulanması için Fenraro şimdi yeniden başlıyor.");
        put(map, "Neu starten",         "Restart",           "Ponovo pokreni",      "Yeniden başlat");
        put(map, "noch {0} Min.",       "{0} min. left",     "još {0} min.",        "{0} dk kaldı");
        put(map, "Fenraro schließt sich in einer Minute.",
            "Fenraro will close in one minute.",
            "Fenraro se zatvara za jednu minutu.",
            "Fenraro bir dakika içinde kapanacak.");
        // The "+30 Min." text is literal in every language, not a placeholder.
        put(map, "Weiterschauen (+30 Min.)",
            "Keep watching (+30 min.)",
            "Nastavi gledati (+30 min.)",
            "İzlemeye devam et (+30 dk)");
        put(map, "Gäste",               "Guests",            "Gosti",              "Misafirler");
        put(map, "Ich",                 "Me",                "Ja",                 "Ben");
        // Same shape as "Playlist {0}" in part2. {0} stays last.
        put(map, "Profil {0}",          "Profile {0}",       "Profil {0}",         "Profil {0}");
        // Namen der Hintergrundfarben
        put(map, "Graphit", "Graphite", "Grafit", "Grafit");
        // This starts the colour list introduced by the comment above.
        put(map, "Schwarz", "Black", "Crna", "Siyah");
        put(map, "Petrol", "Petrol", "Petrolej", "Petrol");
        // First entry for this key. part6 puts the same key again with "Plum" as English, and
        // because part6 runs later, that value is the one kept.
        put(map, "Aubergine", "Aubergine", "Patlidžan", "Patlıcan");
        // part6 puts this key again with the same three strings, so the stored result is
        // unchanged.
        put(map, "Wald", "Forest", "Šuma", "Orman");
        put(map, "Hell", "Light", "Svijetla", "Açık");
        put(map, "Bitte die Portal-Adresse eingeben",
            "Please enter the portal address",
            "Unesi adresu portala",
            "Lütfen portal adresini gir");
        put(map, "Bitte eine gültige MAC-Adresse eingeben",
            "Please enter a valid MAC address",
            "Unesi ispravnu MAC adresu",
            "Lütfen geçerli bir MAC adresi gir");
        put(map, "Bitte zuerst die Datei auswählen",
            "Please choose the file first",
            "Prvo odaberi datoteku",
            "Lütfen önce dosyayı seç");
        put(map, "Die Datei ist keine M3U-Playlist.",
            "This file is not an M3U playlist.",
            "Datoteka nije M3U playlista.",
            "Dosya bir M3U oynatma listesi değil.");
        put(map, "Die Datei wird direkt auf das Gerät übertragen.",
            "The file is sent straight to the device.",
            "Datoteka se šalje direktno na uređaj.",
            "Dosya doğrudan cihaza aktarılır.");
        put(map, "Die Playlist-Datei fehlt – bitte nochmal hochladen",
            "The playlist file is missing – please upload it again",
            "Datoteka playliste nedostaje – pošalji je ponovo",
            "Oynatma listesi dosyası eksik – lütfen tekrar yükle");
        put(map, "Diese Sendung ist nicht im Archiv",
            "This show is not in the archive",
            "Ova emisija nije u arhivi",
            "Bu yayın arşivde yok");
        // The "http" in the sentence is kept unchanged in every value.
        put(map, "Ein Link, der mit http beginnt. Xtream- und Portal-Links werden automatisch erkannt.",
            "A link starting with http. Xtream and portal links are detected automatically.",
            "Link koji počinje s http. Xtream i portal linkovi se automatski prepoznaju.",
            "http ile başlayan bir bağlantı. Xtream ve portal bağlantıları otomatik tanınır.");
        put(map, "Erweitert (nur falls nötig)",
            "Advanced (only if needed)",
            "Napredno (samo ako treba)",
            "Gelişmiş (yalnızca gerekirse)");
        put(map, "Favoriten bleiben immer oben",
            "Favorites always stay on top",
            "Favoriti uvijek ostaju na vrhu",
            "Favoriler her zaman üstte kalır");
        put(map, "Gib dem Anbieter diese MAC-Adresse, damit er sie freischaltet – oder trag die MAC ein, die du vom Anbieter hast.",
            "Give this MAC address to your provider so they can activate it – or enter the MAC you got from your provider.",
            "Daj ovu MAC adresu svom provajderu da je aktivira – ili upiši MAC koji si dobio od provajdera.",
            "Bu MAC adresini etkinleştirmesi için sağlayıcına ver – ya da sağlayıcından aldığın MAC'i gir.");
        // Quoted name after the word for category. Turkish moves the quoted name to the front.
        put(map, "Kategorie „{0}“ ausgeblendet",
            "Category “{0}” hidden",
            "Kategorija „{0}“ sakrivena",
            "“{0}” kategorisi gizlendi");
        put(map, "Kategorie „{0}“ wieder sichtbar",
            "Category “{0}” visible again",
            "Kategorija „{0}“ ponovo vidljiva",
            "“{0}” kategorisi tekrar görünür");
        put(map, "Kategorien", "Categories", "Kategorije", "Kategoriler");
        put(map, "Kategorien und Sender in deine Reihenfolge bringen oder ausblenden.",
            "Put categories and channels in your own order or hide them.",
            "Poredaj kategorije i kanale po svom ili ih sakrij.",
            "Kategorileri ve kanalları kendi sırana koy ya da gizle.");
        put(map, "Kein MAC-Portal unter dieser Adresse gefunden – Adresse prüfen",
            "No MAC portal found at this address – check the address",
            "Na ovoj adresi nema MAC portala – provjeri adresu",
            "Bu adreste MAC portalı bulunamadı – adresi kontrol et");
        put(map, "Keine Sender gefunden – ist die MAC-Adresse beim Anbieter freigeschaltet?",
            "No channels found – is the MAC address activated by your provider?",
            "Nema kanala – je li provajder aktivirao MAC adresu?",
            "Kanal bulunamadı – MAC adresi sağlayıcında etkin mi?");
        // Key and English value are the same. Only Turkish translates "Link".
        put(map, "Link (M3U)", "Link (M3U)", "Link (M3U)", "Bağlantı (M3U)");
        put(map, "Link, Xtream-Login oder MAC-Portal",
            "Link, Xtream login or MAC portal",
            "Link, Xtream prijava ili MAC portal",
            "Bağlantı, Xtream girişi veya MAC portalı");
        put(map, "M3U-Datei", "M3U file", "M3U datoteka", "M3U dosyası");
        put(map, "M3U-Datei auswählen", "Choose M3U file", "Odaberi M3U datoteku", "M3U dosyası seç");
        put(map, "MAC-Adresse", "MAC address", "MAC adresa", "MAC adresi");
        put(map, "MAC-Adresse vom Portal abgelehnt – beim Anbieter freischalten lassen",
            "MAC address rejected by the portal – ask your provider to activate it",
            "Portal je odbio MAC adresu – neka je provajder aktivira",
            "MAC adresi portal tarafından reddedildi – sağlayıcına etkinleştirt");
        put(map, "MAC-Portal", "MAC portal", "MAC portal", "MAC portalı");
        put(map, "MAC-Portal erkannt", "MAC portal detected", "MAC portal prepoznat", "MAC portalı algılandı");
        put(map, "Mit den Pfeilen verschieben, Auge = ausblenden",
            "Move with the arrows, eye = hide",
            "Pomjeraj strelicama, oko = sakrij",
            "Oklarla taşı, göz = gizle");
        // Both instructions are joined by a middle dot. The part6 key that adds a third
        // instruction about switching lists is a separate entry.
        put(map, "OK = aufnehmen und verschieben · OK lange = aus-/einblenden",
            "OK = pick up and move · hold OK = hide/show",
            "OK = uzmi i pomjeri · dugo OK = sakrij/prikaži",
            "OK = al ve taşı · OK basılı = gizle/göster");
        // The arrow symbols are kept in every value, with only the verbs translated.
        put(map, "OK = aufnehmen · ▲▼ = verschieben · OK = ablegen",
            "OK = pick up · ▲▼ = move · OK = drop",
            "OK = uzmi · ▲▼ = pomjeri · OK = spusti",
            "OK = al · ▲▼ = taşı · OK = bırak");
        put(map, "Ordnen", "Arrange", "Poredaj", "Düzenle");
        put(map, "Portal nicht gefunden (404) – Adresse prüfen",
            "Portal not found (404) – check the address",
            "Portal nije pronađen (404) – provjeri adresu",
            "Portal bulunamadı (404) – adresi kontrol et");
        put(map, "Portal-Adresse", "Portal address", "Adresa portala", "Portal adresi");
        // The example address is copied unchanged into every value. Only the lead-in word is
        // translated.
        put(map, "Portal-Adresse, z. B. http://server:8080/c/",
            "Portal address, e.g. http://server:8080/c/",
            "Adresa portala, npr. http://server:8080/c/",
            "Portal adresi, örn. http://server:8080/c/");
        put(map, "Sender & Kategorien ordnen",
            "Arrange channels & categories",
            "Poredaj kanale i kategorije",
            "Kanalları ve kategorileri düzenle");
        // This is the short form of the part1 key "Sender gerade nicht erreichbar – ▶ → Neu
        // laden". The two never collide.
        put(map, "Sender gerade nicht erreichbar", "Channel currently unavailable", "Kanal trenutno nije dostupan", "Kanal şu anda kullanılamıyor");
        put(map, "Sender ordnen", "Arrange channels", "Poredaj kanale", "Kanalları düzenle");
        put(map, "Sendung", "Show", "Emisija", "Yayın");
        put(map, "TV-Programm-Link (EPG / XMLTV)",
            "TV guide link (EPG / XMLTV)",
            "Link TV programa (EPG / XMLTV)",
            "TV rehberi bağlantısı (EPG / XMLTV)");
        put(map, "TV-Programm-Link (EPG) – freiwillig",
            "TV guide link (EPG) – optional",
            "Link TV programa (EPG) – neobavezno",
            "TV rehberi bağlantısı (EPG) – isteğe bağlı");
        put(map, "Tipp: Eine M3U-Datei kannst du per Handy hochladen (oben „Per Handy übertragen“).",
            "Tip: you can upload an M3U file from your phone (“Transfer via phone” above).",
            "Savjet: M3U datoteku možeš poslati s mobitela (gore „Prenesi preko mobitela“).",
            "İpucu: M3U dosyasını telefondan yükleyebilirsin (yukarıda “Telefonla aktar”).");
        // The term "User-Agent" stays in English in the Croatian and Turkish values.
        put(map, "User-Agent (nur wenn der Anbieter einen vorgibt)",
            "User agent (only if your provider requires one)",
            "User-Agent (samo ako ga provajder traži)",
            "User-Agent (yalnızca sağlayıcı istiyorsa)");
        put(map, "Verschieben mit ▲▼", "Move with ▲▼", "Pomjeraj sa ▲▼", "▲▼ ile taşı");
        put(map, "Was hast du vom Anbieter bekommen?",
            "What did you get from your provider?",
            "Šta si dobio od provajdera?",
            "Sağlayıcından ne aldın?");
        put(map, "Wird übertragen …", "Sending …", "Šalje se …", "Gönderiliyor …");
        put(map, "Zuerst eine Playlist laden", "Load a playlist first", "Prvo učitaj playlistu", "Önce bir oynatma listesi yükle");
        put(map, "ausgeblendet", "hidden", "sakriveno", "gizli");
        put(map, "vom Handy hochgeladen", "uploaded from phone", "poslano s mobitela", "telefondan yüklendi");
        put(map, "{0} ausgeblendet", "{0} hidden", "{0} sakriven", "{0} gizlendi");
        put(map, "{0} wieder sichtbar", "{0} visible again", "{0} ponovo vidljiv", "{0} tekrar görünür");
        // Single spaces around the middle dot, unlike the two-space key in part1.
        put(map, "{0} · {1} Sender", "{0} · {1} channels", "{0} · {1} kanala", "{0} · {1} kanal");
        put(map, "Übertragung fehlgeschlagen – gleiches WLAN?",
            "Transfer failed – same Wi-Fi?",
            "Slanje nije uspjelo – ista WiFi mreža?",
            "Aktarım başarısız – aynı Wi-Fi mi?");
        // The shorter three-part hint. The part6 key adds a fourth instruction and is looked up
        // separately.
        put(map, "▲▼ verschieben · ◀ ganz nach oben · OK ablegen",
            "▲▼ move · ◀ to the top · OK drop",
            "▲▼ pomjeri · ◀ na vrh · OK spusti",
            "▲▼ taşı · ◀ en üste · OK bırak");
        // The value strings are packed onto one line, which has no effect on the entry.
        put(map, "Hardware-Wiedergabe",
            "Hardware playback", "Hardverska reprodukcija", "Donanım oynatma");
        put(map, "Schneller und flüssiger – bei Ton- oder Bildproblemen ausschalten",
            "Faster and smoother – turn off if you have sound or picture problems",
            "Brže i glađe – isključi ako ima problema sa zvukom ili slikom",
            "Daha hızlı ve akıcı – ses veya görüntü sorununda kapat");
        // The symbols ▲▼, ⤒ and ◉ appear in the same places in each value.
        put(map, "Kategorie antippen · ▲▼ verschieben · ⤒ ganz nach oben · ◉ aus-/einblenden",
            "Tap a category · ▲▼ move · ⤒ to the top · ◉ hide/show",
            "Dodirni kategoriju · ▲▼ pomjeri · ⤒ na vrh · ◉ sakrij/prikaži",
            "Kategoriye dokun · ▲▼ taşı · ⤒ en üste · ◉ gizle/göster");
        put(map, "▲▼ verschieben · ⤒ ganz nach oben · ◉ aus-/einblenden",
            "▲▼ move · ⤒ to the top · ◉ hide/show",
            "▲▼ pomjeri · ⤒ na vrh · ◉ sakrij/prikaži",
            "▲▼ taşı · ⤒ en üste · ◉ gizle/göster");
        // Akzentfarben
        put(map, "Fenraro-Gelb", "Fenraro yellow", "Fenraro žuta", "Fenraro sarısı");
        // This continues the colour list introduced by the accent colour comment above.
        put(map, "Blau", "Blue", "Plava", "Mavi");
        put(map, "Indigo", "Indigo", "Indigo", "Çivit");
        put(map, "Türkis", "Turquoise", "Tirkizna", "Turkuaz");
        put(map, "Mint", "Mint", "Menta", "Nane");
        put(map, "Koralle", "Coral", "Koralna", "Mercan");
        put(map, "Bernstein", "Amber", "Jantar", "Kehribar");
        put(map, "Rosé", "Rosé", "Roze", "Pembe");
        put(map, "Weiß", "White", "Bijela", "Beyaz");
        // Standard-Datumsformat
        put(map, "EE, d. MMM", "EEE, d MMM", "EE, d. MMM", "d MMM EE");
        // Gruß zur Tageszeit
        put(map, "Guten Morgen", "Good morning", "Dobro jutro", "Günaydın");
        // English gives "Good afternoon", not a literal rendering of the German.
        put(map, "Guten Tag", "Good afternoon", "Dobar dan", "İyi günler");
        put(map, "Guten Abend", "Good evening", "Dobro veče", "İyi akşamlar");
        put(map, "Gute Nacht", "Good night", "Laku noć", "İyi geceler");
        put(map, "Keine Update-Adresse eingetragen",
            "No update address entered",
            "Nije unesena adresa za ažuriranja",
            "Güncelleme adresi girilmemiş");
        // This key has no "Fehler", so it is distinct from the part0 entry "Server antwortet mit
        // Fehler {0}".
        put(map, "Server antwortet mit {0}",
            "Server responded with {0}",
            "Server je odgovorio sa {0}",
            "Sunucu yanıtı: {0}");
        put(map, "Download fehlgeschlagen (Weiterleitung ohne Ziel)",
            "Download failed (redirect without target)",
            "Preuzimanje nije uspjelo (preusmjeravanje bez cilja)",
            "İndirme başarısız (hedefsiz yönlendirme)");
        put(map, "Download fehlgeschlagen ({0})",
            "Download failed ({0})",
            "Preuzimanje nije uspjelo ({0})",
            "İndirme başarısız ({0})");
        put(map, "Eine Erlaubnis fehlt noch",
            "One permission is still missing",
            "Nedostaje još jedna dozvola",
            "Bir izin daha gerekiyor");
        // Each argument is joined with + from constant strings, which Java folds into one
        // compile-time constant. The key is a single string with "\n\n" between the two sentences.
        put(map, "Android muss Fenraro einmalig erlauben, Updates zu installieren."
                + "\n\n"
                + "Im nächsten Fenster „Fenraro“ erlauben, zurückgehen und nochmal auf „Update“ drücken.",
            "Android needs to allow Fenraro once to install updates."
                + "\n\n"
                + "In the next window allow “Fenraro”, go back and press “Update” again.",
            "Android mora jednom dozvoliti Fenraro-u da instalira ažuriranja."
                + "\n\n"
                + "U sljedećem prozoru dozvoli „Fenraro“, vrati se nazad i ponovo pritisni „Ažuriraj“.",
            "Android'in güncellemeleri yüklemesi için Fenraro'ye bir kez izin vermesi gerekiyor."
                + "\n\n"
                + "Sonraki pencerede “Fenraro”ye izin ver, geri dön ve tekrar “Güncelle”ye bas.");
        put(map, "Zur Einstellung", "Go to setting", "Idi na postavku", "Ayara git");
        put(map, "Bitte in den Geräte-Einstellungen „Unbekannte Apps installieren“ für Fenraro erlauben",
            "Please allow “Install unknown apps” for Fenraro in the device settings",
            "U postavkama uređaja dozvoli „Instaliranje nepoznatih aplikacija“ za Fenraro",
            "Lütfen cihaz ayarlarında Fenraro için “Bilinmeyen uygulamaları yükle” iznini ver");
        put(map, "Installation konnte nicht gestartet werden",
            "Installation couldn't be started",
            "Instalacija nije mogla početi",
            "Kurulum başlatılamadı");
        // {0} and {1} appear in the same order in every value.
        put(map, "Version {0} ist da (du hast {1}).",
            "Version {0} is available (you have {1}).",
            "Dostupna je verzija {0} (ti imaš {1}).",
            "Sürüm {0} çıktı (sende {1} var).");
        // The key starts with two line breaks, so it is a suffix appended below other text. Every
        // value keeps the leading "\n\n".
        put(map, "\n\nFavoriten, Playlists und Einstellungen bleiben erhalten.",
            "\n\nFavourites, playlists and settings are kept.",
            "\n\nFavoriti, playliste i postavke ostaju sačuvani.",
            "\n\nFavoriler, oynatma listeleri ve ayarlar korunur.");
        put(map, "Update verfügbar", "Update available", "Dostupno ažuriranje", "Güncelleme mevcut");
        put(map, "Update wird geladen …", "Downloading update …", "Ažuriranje se preuzima …", "Güncelleme indiriliyor …");
        put(map, "Update fehlgeschlagen", "Update failed", "Ažuriranje nije uspjelo", "Güncelleme başarısız");
        put(map, "Suche nach Updates …", "Checking for updates …", "Tražim ažuriranja …", "Güncellemeler aranıyor …");
        put(map, "Alles aktuell",       "All up to date",   "Sve je ažurno",      "Her şey güncel");
        put(map, "Du hast die neueste Version ({0}).",
            "You have the latest version ({0}).",
            "Imaš najnoviju verziju ({0}).",
            "En son sürüme sahipsin ({0}).");
        put(map, "Prüfung nicht möglich", "Check not possible", "Provjera nije moguća", "Kontrol mümkün değil");
        put(map, "Keine Beschreibung vorhanden.", "No description available.", "Nema opisa.", "Açıklama yok.");
        // The colon between {0} and {1} is kept. With 1 and 05 English reads "1:05 h".
        put(map, "{0}:{1} Std",         "{0}:{1} h",         "{0}:{1} h",          "{0}:{1} sa");
        put(map, "▶  Weiterschauen ab {0}", "▶  Continue from {0}", "▶  Nastavi od {0}", "▶  {0} itibarıyla devam et");
        put(map, "\n\nKeine Folgen gefunden.", "\n\nNo episodes found.", "\n\nNema pronađenih epizoda.", "\n\nBölüm bulunamadı.");
        put(map, "Staffel {0}",         "Season {0}",        "Sezona {0}",         "Sezon {0}");
        // The German episode letter F becomes E in English and Croatian and B in Turkish, while S
        // for season stays.
        put(map, "▶  Weiter: S{0} F{1}",
            "▶  Continue: S{0} E{1}",
            "▶  Nastavi: S{0} E{1}",
            "▶  Devam et: S{0} B{1}");
        // A fragment with a leading space. Turkish wraps the placeholder and its suffix in
        // parentheses: " ({0} itibarıyla)".
        put(map, " ab {0}",             " from {0}",         " od {0}",            " ({0} itibarıyla)");
        put(map, "▶  Folge 1 abspielen", "▶  Play episode 1", "▶  Pusti epizodu 1", "▶  1. bölümü oynat");
        // Three placeholders with the same season and episode letter swap as above. {2} follows
        // the middle dot.
        put(map, "S{0} F{1} · {2}",     "S{0} E{1} · {2}",   "S{0} E{1} · {2}",    "S{0} B{1} · {2}");
        put(map, "Folge {0}",           "Episode {0}",       "Epizoda {0}",        "Bölüm {0}");
        put(map, "weiter ab {0}",       "continue from {0}", "nastavi od {0}",     "{0} itibarıyla devam");
        put(map, "Konnte nicht abgespielt werden – bitte später nochmal",
            "Couldn't be played – please try again later",
            "Nije moguće pustiti – pokušaj kasnije", "Oynatılamadı – lütfen daha sonra tekrar dene");
        // Turkish drops the hour word and puts the time first.
        put(map, "Weiter ab {0}:{1} Std",
            "Continue from {0}:{1} h", "Nastavi od {0}:{1} h", "{0}:{1} itibarıyla devam");
        put(map, "Die Senderliste ist zu groß für dieses Gerät",
            "The channel list is too big for this device", "Lista kanala je prevelika za ovaj uređaj", "Kanal listesi bu cihaz için çok büyük");
        put(map, "Der Server hat keine Senderliste geliefert",
            "The server didn't return a channel list", "Server nije dostavio listu kanala", "Sunucu kanal listesi göndermedi");
        put(map, "Keine Sender gefunden", "No channels found", "Nema pronađenih kanala", "Kanal bulunamadı");
        put(map, "Zuletzt gesehen",  "Recently watched",  "Nedavno gledano", "Son izlenenler");
        put(map, "Deine Favoriten",  "Your favourites",   "Tvoji favoriti", "Favorilerin");
        // The quoted tab name matches the "Live-TV" entry's translations. The "\n" splits off the
        // hint.
        put(map, "Noch nichts gesehen.\nWähle oben „Live-TV“ – mit OK lange drücken machst du Sender zu Favoriten.",
            "Nothing watched yet.\nChoose “Live TV” at the top – hold OK to make a channel a favourite.",
            "Još ništa nije gledano.\nGore odaberi „Live TV“ – držanjem OK dodaješ kanale u favorite.",
            "Henüz bir şey izlenmedi.\nÜstten “Canlı TV”yi seç – OK'a basılı tutarak kanalları favorilere ekle.");
        put(map, "Sendername oder Nummer …", "Channel name or number …", "Ime ili broj kanala …", "Kanal adı veya numarası …");
        // Multiview
        put(map, "Wähle links 2 bis 4 Sender mit OK aus.\nDann hier unten starten.",
            "Select 2 to 4 channels on the left with OK.\nThen start down here.",
            "Lijevo odaberi 2 do 4 kanala sa OK.\nPa pokreni ovdje dole.",
            "Soldan OK ile 2 ila 4 kanal seç.\nSonra buradan başlat.");
        // This key has no count, unlike "▶  Multiview starten  ({0})" in part0.
        put(map, "▶  Multiview starten",
            "▶  Start Multiview", "▶  Pokreni Multiview", "▶  Çoklu görünümü başlat");
        put(map, "Auswahl leeren",   "Clear selection",   "Poništi izbor", "Seçimi temizle");
        put(map, "⟳  Erneut versuchen",   "⟳  Try again",   "⟳  Pokušaj ponovo",   "⟳  Tekrar dene");
        // The quoted tab name again follows the values of the "Live-TV" entry. It is the touch
        // counterpart of the entry above.
        put(map, "Noch nichts gesehen.\nTippe links auf „Live-TV“ und wähle einen Sender.",
            "Nothing watched yet.\nTap “Live TV” on the left and choose a channel.",
            "Još ništa nije gledano.\nLijevo dodirni „Live TV“ i odaberi kanal.",
            "Henüz bir şey izlenmedi.\nSoldaki “Canlı TV”ye dokun ve bir kanal seç.");
        put(map, "Sendername suchen …", "Search channel name …", "Traži ime kanala …", "Kanal adı ara …");
        put(map, "Verbindung wird wiederhergestellt",
            "Reconnecting", "Veza se ponovo uspostavlja", "Bağlantı yeniden kuruluyor");
        put(map, "Alle Sender",    "All channels",    "Svi kanali",   "Tüm kanallar");
        put(map, "Alle Radios",    "All radios",      "Svi radiji",     "Tüm radyolar");
        put(map, "Sonstige",       "Other",          "Ostalo",          "Diğer");
        // The star and space make this a different key from "Favoriten" on the next line.
        put(map, "★ Favoriten",    "★ Favourites",    "★ Favoriti",      "★ Favoriler");
        put(map, "Favoriten",      "Favourites",      "Favoriti",        "Favoriler");
        put(map, "Weiterschauen",  "Continue watching", "Nastavi gledati", "İzlemeye devam et");
        put(map, "Neu hinzugefügt", "Recently added",   "Nedavno dodano",  "Yeni eklenenler");
        put(map, "Alle",            "All",              "Sve",             "Tümü");
        put(map, "ohne Begrüßung", "without greeting", "bez pozdrava",    "karşılama yok");
        // Quoted name inside the sentence. Turkish moves it to the front.
        put(map, "Begrüßung mit „{0}“",
            "Greeting with “{0}”", "Pozdrav sa „{0}“", "“{0}” ile karşılama");
    }

    /**
     * This part covers colour palette names, the flow for having a provider set up channels, the
     * first-run tutorial, the exit dialog, sharing crash reports and a few settings labels.
     */
    private final void part5(HashMap<String, String[]> map) {
        put(map, "Wüste", "Desert", "Pustinja", "Çöl");
        put(map, "Weiß & Hellgrau", "White & light grey", "Bijela i svijetlosiva", "Beyaz ve açık gri");
        put(map, "Beige & Braun", "Beige & brown", "Bež i smeđa", "Bej ve kahverengi");
        put(map, "Schwarz & Dunkelgrau", "Black & dark grey", "Crna i tamnosiva", "Siyah ve koyu gri");
        put(map, "Dunkel", "Dark", "Tamno", "Koyu");
        // The key ends with a colon, and every value keeps it.
        put(map, "Gerätecode für deinen Anbieter:", "Device code for your provider:",
            "Kod uređaja za tvog provajdera:", "Sağlayıcın için cihaz kodu:");
        put(map, "Playlist übernehmen?", "Apply playlist?", "Preuzeti playlistu?",
            "Oynatma listesi uygulansın mı?");
        // The quoted sender name opens each value.
        put(map, "„{0}“ hat dir eine Playlist geschickt. Möchtest du sie in Fenraro übernehmen?",
            "“{0}” sent you a playlist. Do you want to add it to Fenraro?",
            "„{0}“ ti je poslao playlistu. Želiš li je preuzeti u Fenraro?",
            "“{0}” sana bir oynatma listesi gönderdi. Fenraro'e eklensin mi?");
        put(map, "Übernehmen", "Apply", "Preuzmi", "Uygula");
        put(map, "Ablehnen", "Decline", "Odbij", "Reddet");
        put(map, "Vom Anbieter einrichten lassen", "Let my provider set it up", "Neka provajder podesi",
            "Sağlayıcım kursun");
        put(map, "Am einfachsten – Link schicken, fertig", "Easiest – send a link, done",
            "Najlakše – pošalji link, gotovo",
            "En kolayı – bağlantıyı gönder, bitti");
        put(map, "Im eigenen WLAN – auch für M3U-Dateien", "On your own Wi-Fi – also for M3U files",
            "U vlastitoj WiFi mreži – i za M3U datoteke",
            "Kendi Wi-Fi ağında – M3U dosyaları için de");
        put(map, "So einfach geht's:\n\n1.  QR-Code mit der Handy-Kamera scannen\n2.  Selbst ausfüllen – oder den Link an deinen Anbieter schicken\n3.  Fertig – die Sender erscheinen von selbst",
            "It's this easy:\n\n1.  Scan the QR code with your phone camera\n2.  Fill it in yourself – or send the link to your provider\n3.  Done – the channels appear by themselves",
            "Ovako je jednostavno:\n\n1.  Skeniraj QR kod kamerom mobitela\n2.  Popuni sam – ili pošalji link svom provajderu\n3.  Gotovo – kanali se sami pojave",
            "Bu kadar kolay:\n\n1.  QR kodu telefon kamerasıyla tara\n2.  Kendin doldur – ya da bağlantıyı sağlayıcına gönder\n3.  Tamam – kanallar kendiliğinden görünür");
        put(map, "Schick den Link an deinen Anbieter – er trägt alles ein und die Sender erscheinen hier von selbst.\nOder fülle es selbst aus.",
            "Send the link to your provider – they fill everything in and the channels appear here by themselves.\nOr fill it in yourself.",
            "Pošalji link svom provajderu – on sve upiše i kanali se ovdje sami pojave.\nIli popuni sam.",
            "Bağlantıyı sağlayıcına gönder – o her şeyi doldurur ve kanallar burada kendiliğinden görünür.\nYa da kendin doldur.");
        put(map, "Link an Anbieter schicken", "Send link to provider", "Pošalji link provajderu",
            "Bağlantıyı sağlayıcıya gönder");
        put(map, "Selbst ausfüllen", "Fill in myself", "Popuni sam", "Kendim doldurayım");
        put(map, "Mit der Handy-Kamera scannen", "Scan with your phone camera", "Skeniraj kamerom mobitela",
            "Telefon kamerasıyla tara");
        put(map, "⏳ Wartet auf die Daten …", "⏳ Waiting for the details …",
            "⏳ Čeka se na podatke …", "⏳ Bilgiler bekleniyor …");
        put(map, "👆 Antippen = selbst ausfüllen", "👆 Tap = fill in yourself",
            "👆 Dodirni = popuni sam", "👆 Dokun = kendin doldur");
        // The two escapes at the start are turned into characters by the compiler and belong to
        // the key. A lookup matches only if the caller's text begins with the same two code
        // points.
        put(map, "\u270d\ufe0f Formular wurde geöffnet – gleich geht's los …",
            "\u270d\ufe0f The form was opened – almost there …",
            "\u270d\ufe0f Obrazac je otvoren – samo što nije …",
            "\u270d\ufe0f Form açıldı – az kaldı …");
        put(map, "Das hat nicht geklappt – bitte nochmal versuchen", "That didn't work – please try again",
            "Nije uspjelo – pokušaj ponovo", "Olmadı – lütfen tekrar dene");
        // Each value keeps the closing colon and the parenthesised list of the three kinds of
        // login.
        put(map, "Hallo! Bitte trag hier meine Sender für Fenraro ein (Link, Xtream oder MAC – einfach auswählen und einfügen):",
            "Hi! Please enter my channels for Fenraro here (link, Xtream or MAC – just choose and paste):",
            "Zdravo! Molim te upiši ovdje moje kanale za Fenraro (link, Xtream ili MAC – samo odaberi i zalijepi):",
            "Merhaba! Lütfen Fenraro için kanallarımı buraya gir (bağlantı, Xtream veya MAC – seç ve yapıştır):");
        put(map, "Teilen ist hier nicht möglich", "Sharing isn't possible here",
            "Dijeljenje ovdje nije moguće", "Burada paylaşım mümkün değil");
        put(map, "Willkommen bei Fenraro", "Welcome to Fenraro", "Dobrodošli u Fenraro", "Fenraro'e hoş geldin");
        put(map, "Links wählst du die Kategorie, in der Mitte den Sender. OK startet ihn.",
            "Pick a category on the left and a channel in the middle. OK starts it.",
            "Lijevo biraš kategoriju, u sredini kanal. OK ga pokreće.",
            "Solda kategoriyi, ortada kanalı seç. OK başlatır.");
        put(map, "Sender wechseln", "Switch channels", "Promjena kanala", "Kanal değiştir");
        put(map, "Im Vollbild: Hoch/Runter wechselt den Sender, OK zeigt Infos und Knöpfe.",
            "In full screen: Up/Down switches channels, OK shows info and buttons.",
            "Na cijelom ekranu: Gore/Dolje mijenja kanal, OK prikazuje info i tipke.",
            "Tam ekranda: Yukarı/Aşağı kanalı değiştirir, OK bilgi ve düğmeleri gösterir.");
        put(map, "Zurückspulen", "Rewind", "Premotavanje", "Geri sar");
        // The quoted button name in each value matches that language's "●  Zu Live" translation
        // without the dot.
        put(map, "Bei Sendern mit Archiv: Links/Rechts spult zurück. „Zu Live“ bringt dich zurück.",
            "Channels with archive: Left/Right rewinds. “Go live” takes you back.",
            "Kanali s arhivom: Lijevo/Desno premotava. „Uživo“ te vraća nazad.",
            "Arşivli kanallarda: Sol/Sağ geri sarar. “Canlıya dön” seni geri getirir.");
        put(map, "Menü & Einstellungen", "Menu & settings", "Meni i postavke", "Menü ve ayarlar");
        put(map, "Mit der Zurück-Taste erreichst du die Leiste oben: Filme, TV-Programm, Einstellungen.",
            "Press Back to reach the bar at the top: movies, TV guide, settings.",
            "Tipkom Nazad dolaziš do trake gore: filmovi, TV program, postavke.",
            "Geri tuşuyla üstteki çubuğa ulaşırsın: filmler, TV rehberi, ayarlar.");
        put(map, "Tippe auf eine Kategorie und dann auf einen Sender.", "Tap a category, then a channel.",
            "Dodirni kategoriju, pa kanal.", "Bir kategoriye, sonra bir kanala dokun.");
        put(map, "Im Vollbild: nach oben/unten wischen wechselt den Sender. Tippen zeigt die Knöpfe.",
            "In full screen: swipe up/down to switch channels. Tap to show the buttons.",
            "Na cijelom ekranu: povuci gore/dolje za promjenu kanala. Dodir prikazuje tipke.",
            "Tam ekranda: kanal değiştirmek için yukarı/aşağı kaydır. Dokunmak düğmeleri gösterir.");
        put(map, "Bei Sendern mit Archiv kannst du zurückspulen. „Zu Live“ bringt dich zurück.",
            "Channels with archive can be rewound. “Go live” takes you back.",
            "Kanale s arhivom možeš premotati. „Uživo“ te vraća nazad.",
            "Arşivli kanalları geri sarabilirsin. “Canlıya dön” seni geri getirir.");
        // The English value uses a typographic apostrophe, while most other English values use a
        // straight one. The key itself has none.
        put(map, "Oben findest du Filme, TV-Programm und Einstellungen.",
            "At the top you’ll find movies, TV guide and settings.", "Gore su filmovi, TV program i postavke.",
            "Üstte filmler, TV rehberi ve ayarlar var.");
        // Typographic apostrophe in key and English value. This makes it a different key from "Los
        // geht's" in part4.
        put(map, "Los geht’s", "Let’s go", "Idemo", "Başlayalım");
        put(map, "Weiter", "Next", "Dalje", "İleri");
        put(map, "Überspringen", "Skip", "Preskoči", "Atla");
        put(map, "Jahreszeiten automatisch", "Seasons (automatic)", "Godišnja doba automatski",
            "Mevsimler otomatik");
        put(map, "Fenraro schließen?", "Close Fenraro?", "Zatvoriti Fenraro?", "Fenraro kapatılsın mı?");
        put(map, "Möchtest du die App wirklich beenden?", "Do you really want to quit the app?",
            "Želiš li stvarno zatvoriti aplikaciju?",
            "Uygulamadan gerçekten çıkmak istiyor musun?");
        put(map, "Kein Bericht vorhanden", "No report available", "Nema izvještaja", "Rapor yok");
        put(map, "Bericht aufs Handy holen", "Get the report on your phone", "Prebaci izvještaj na mobitel",
            "Raporu telefona al");
        put(map, "QR-Code mit dem Handy scannen (gleiches WLAN). Dort kannst du den Bericht per WhatsApp, Mail usw. teilen oder kopieren.",
            "Scan the QR code with your phone (same Wi-Fi). There you can share the report via WhatsApp, email etc. or copy it.",
            "Skeniraj QR kod mobitelom (ista WiFi mreža). Tamo izvještaj možeš podijeliti preko WhatsAppa, maila itd. ili kopirati.",
            "QR kodu telefonla tara (aynı Wi-Fi). Orada raporu WhatsApp, e-posta vb. ile paylaşabilir veya kopyalayabilirsin.");
        put(map, "Kein WLAN gefunden. Verbinde das Gerät mit dem WLAN und versuch es nochmal.",
            "No Wi-Fi found. Connect the device to Wi-Fi and try again.",
            "WiFi nije pronađen. Poveži uređaj na WiFi i pokušaj ponovo.",
            "Wi-Fi bulunamadı. Cihazı Wi-Fi'a bağla ve tekrar dene.");
        put(map, "Älterer Bericht", "Older report", "Stariji izvještaj", "Eski rapor");
        put(map, "Fehlerbericht", "Error report", "Izvještaj o grešci", "Hata raporu");
        put(map, "Kopieren", "Copy", "Kopiraj", "Kopyala");
        put(map, "Kopiert", "Copied", "Kopirano", "Kopyalandı");
        // The dash splits the note into two parts in every language.
        put(map, "Ohne Zugangsdaten – du kannst ihn bedenkenlos weiterschicken.",
            "No login data included – safe to send.",
            "Bez pristupnih podataka – slobodno ga pošalji.",
            "Giriş bilgisi içermez – güvenle gönderebilirsin.");
        put(map, "Ignorieren", "Ignore", "Zanemari", "Yok say");
        put(map, "Intro noch einmal zeigen", "Show the intro again", "Prikaži intro ponovo", "Girişi tekrar göster");
        put(map, "Bildschirm des Geräts", "Device screen", "Ekran uređaja", "Cihaz ekranı");
        // Paired with "Aus" in part2.
        put(map, "An", "On", "Uključeno", "Açık");
        put(map, "PIN", "PIN", "PIN", "PIN");
        // This and "Die letzte Playlist kann nicht gelöscht werden" in part2 share the same
        // sentence structure but are separate entries.
        put(map, "Das letzte Profil kann nicht gelöscht werden",
            "The last profile can't be deleted",
            "Posljednji profil se ne može obrisati",
            "Son profil silinemez");
        put(map, "Keine Datenschutz-Adresse eingetragen",
            "No privacy address entered",
            "Nije unesena adresa za privatnost",
            "Gizlilik adresi girilmemiş");
    }

    /**
     * This part covers longer arranging hints, the stop-playback dialog, a second set of
     * background names with short descriptions and archive playback messages. It runs last, so any
     * key it repeats overrides earlier parts.
     */
    private final void part6(HashMap<String, String[]> map) {
        // This extends the part4 key with a "to the bottom" instruction. The longer string is a
        // separate key.
        put(map, "▲▼ verschieben · ◀ ganz nach oben · ▶ ganz nach unten · OK ablegen",
            "▲▼ move · ◀ to the top · ▶ to the bottom · OK drop",
            "▲▼ pomjeri · ◀ na vrh · ▶ na dno · OK spusti",
            "▲▼ taşı · ◀ en üste · ▶ en alta · OK bırak");
        // This extends the part4 instruction key with a list-switching part, again as its own
        // entry.
        put(map, "OK = aufnehmen und verschieben · OK lange = aus-/einblenden · ◀ ▶ Liste wechseln",
            "OK = pick up and move · hold OK = hide/show · ◀ ▶ switch list",
            "OK = uzmi i pomjeri · dugo OK = sakrij/prikaži · ◀ ▶ promijeni listu",
            "OK = al ve taşı · OK basılı = gizle/göster · ◀ ▶ liste değiştir");
        put(map, "Wiedergabe beenden?", "Stop playback?", "Prekinuti reprodukciju?", "Oynatma durdurulsun mu?");
        put(map, "Die Stelle wird gemerkt – du kannst später genau hier weiterschauen.",
            "Your position is saved – you can continue right here later.",
            "Pozicija se pamti – kasnije možeš nastaviti tačno ovdje.",
            "Kaldığın yer kaydedilir – daha sonra tam buradan devam edebilirsin.");
        put(map, "▶  Weiterschauen", "▶  Keep watching", "▶  Nastavi gledati",
            "▶  İzlemeye devam et");
        put(map, "Beenden", "Stop", "Prekini", "Bitir");
        put(map, "Wiedergabe unterbrochen", "Playback interrupted", "Reprodukcija prekinuta", "Oynatma kesildi");
        put(map, "Der Film konnte gerade nicht geladen werden. Prüfe deine Internetverbindung.",
            "The video couldn't be loaded right now. Check your internet connection.",
            "Video se trenutno ne može učitati. Provjeri internet vezu.",
            "Video şu anda yüklenemedi. İnternet bağlantını kontrol et.");
        put(map, "↻  Nochmal versuchen", "↻  Try again", "↻  Pokušaj ponovo", "↻  Tekrar dene");
        put(map, "Tiefschwarz", "Pure black", "Čisto crna", "Tam siyah");
        put(map, "Dämmerung", "Dusk", "Sumrak", "Alacakaranlık");
        put(map, "Mitternacht", "Midnight", "Ponoć", "Gece yarısı");
        // This repeats the part4 key. Because part6 runs last, this array replaces the earlier
        // one, and English "Plum" is what getMap yields for "Aubergine".
        put(map, "Aubergine", "Plum", "Patlidžan", "Patlıcan");
        // This repeats the part4 key with identical strings. The replacement leaves the stored
        // values unchanged.
        put(map, "Wald", "Forest", "Šuma", "Orman");
        // The description entries use a middle dot before the qualifier, and each value keeps it.
        put(map, "Reines Schwarz · ideal für OLED", "Pure black · ideal for OLED",
            "Čisto crna · idealno za OLED", "Tam siyah · OLED için ideal");
        put(map, "Sanfter dunkler Verlauf", "Soft dark gradient", "Blagi tamni prijelaz",
            "Yumuşak koyu geçiş");
        put(map, "Tiefes Nachtblau", "Deep night blue", "Duboka noćna plava", "Derin gece mavisi");
        put(map, "Dunkles Violett", "Dark violet", "Tamno ljubičasta", "Koyu mor");
        put(map, "Dunkles Grün", "Dark green", "Tamno zelena", "Koyu yeşil");
        // {0} opens each value, followed by the middle dot.
        put(map, "{0} · kein Programm vom Anbieter – Uhrzeit wählen",
            "{0} · no guide from the provider – pick a time",
            "{0} · provajder nema program – izaberi vrijeme",
            "{0} · sağlayıcıdan program yok – saat seç");
        // The ellipsis with a leading space ends every value, as in the key.
        put(map, "{0} · Sendung wird aus dem Archiv geladen …",
            "{0} · loading the programme from the archive …",
            "{0} · emisija se učitava iz arhive …",
            "{0} · program arşivden yükleniyor …");
        put(map, "Diese Sendung lässt sich gerade nicht aus dem Archiv abspielen",
            "This programme can't be played from the archive right now",
            "Ova emisija se trenutno ne može pustiti iz arhive",
            "Bu program şu anda arşivden oynatılamıyor");
    }

    // Schlüssel ist der deutsche Text; gespeichert werden Englisch, Kroatisch, Türkisch.
    private final void put(HashMap<String, String[]> map, String german, String english, String croatian, String turkish) {
        // Each call builds a new three-element array whose order follows the parameter order:
        // index 0 English, 1 Croatian, 2 Turkish. Because all four arguments are Strings, swapping
        // two would store text at the wrong index without any error. HashMap.put replaces the
        // value under an existing key, which is why a repeated key keeps the last call's array.
        map.put(german, new String[]{english, croatian, turkish});
    }

    public final HashMap<String, String[]> getMap() {
        // Returns the static table itself, the same object on every call, so anything a caller
        // puts or removes is seen by every later caller. Keys match with String.equals: spaces,
        // quote marks, apostrophes, line breaks and emoji must all be exact, or get returns null.
        // The German text needs no lookup, since it is the key.
        return map;
    }
}

-- The city database of the preferences' city search (asset autocomplete_db.sqlite).
-- Each city has its names in Russian and in English; countries and regions in both languages.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE google_cache (_id INTEGER PRIMARY KEY, geonameid INTEGER, name TEXT);
CREATE TABLE google_city_link (geonameid INTEGER PRIMARY KEY, latitude REAL, longitude REAL,
                               timezone TEXT, country_id INTEGER, region_id INTEGER);
CREATE TABLE google_country (link_id INTEGER, lang TEXT, name TEXT);
CREATE TABLE google_region (link_id INTEGER, lang TEXT, name TEXT);

INSERT INTO google_country (link_id, lang, name) VALUES
  (1, 'ru', 'Россия'), (1, 'en', 'Russia'),
  (2, 'ru', 'Беларусь'), (2, 'en', 'Belarus'),
  (3, 'ru', 'Китай'), (3, 'en', 'China'),
  (4, 'ru', 'Великобритания'), (4, 'en', 'United Kingdom');

INSERT INTO google_region (link_id, lang, name) VALUES
  (1, 'ru', 'Москва'), (1, 'en', 'Moscow'),
  (2, 'ru', 'Мурманская область'), (2, 'en', 'Murmansk Oblast'),
  (3, 'ru', 'Нижегородская область'), (3, 'en', 'Nizhny Novgorod Oblast'),
  (4, 'ru', 'Новосибирская область'), (4, 'en', 'Novosibirsk Oblast'),
  (5, 'ru', 'Санкт-Петербург'), (5, 'en', 'Saint Petersburg'),
  (6, 'ru', 'Самарская область'), (6, 'en', 'Samara Oblast'),
  (7, 'ru', 'Свердловская область'), (7, 'en', 'Sverdlovsk Oblast'),
  (8, 'ru', 'Приморский край'), (8, 'en', 'Primorsky Krai'),
  (9, 'ru', 'Калининградская область'), (9, 'en', 'Kaliningrad Oblast'),
  (10, 'ru', 'Хэйлунцзян'), (10, 'en', 'Heilongjiang');

INSERT INTO google_city_link (geonameid, latitude, longitude, timezone, country_id, region_id) VALUES
  (524901, 55.7558, 37.6173, 'Europe/Moscow', 1, 1),
  (524305, 68.9585, 33.0827, 'Europe/Moscow', 1, 2),
  (625144, 53.9000, 27.5667, 'Europe/Minsk', 2, NULL),
  (520555, 56.3287, 44.0020, 'Europe/Moscow', 1, 3),
  (1496747, 55.0084, 82.9357, 'Asia/Novosibirsk', 1, 4),
  (498817, 59.9386, 30.3141, 'Europe/Moscow', 1, 5),
  (499099, 53.2001, 50.1500, 'Europe/Samara', 1, 6),
  (1486209, 56.8519, 60.6122, 'Asia/Yekaterinburg', 1, 7),
  (2013348, 43.1056, 131.8735, 'Asia/Vladivostok', 1, 8),
  (554234, 54.7065, 20.5110, 'Europe/Kaliningrad', 1, 9),
  (2037013, 45.7500, 126.6500, 'Asia/Harbin', 3, 10),
  (2643743, 51.5074, -0.1278, 'Europe/London', 4, NULL);

INSERT INTO google_cache (geonameid, name) VALUES
  (524901, 'Москва'), (524901, 'Moscow'),
  (524305, 'Мурманск'), (524305, 'Murmansk'),
  (625144, 'Минск'), (625144, 'Minsk'),
  (520555, 'Нижний Новгород'), (520555, 'Nizhny Novgorod'),
  (1496747, 'Новосибирск'), (1496747, 'Novosibirsk'),
  (498817, 'Санкт-Петербург'), (498817, 'Saint Petersburg'),
  (499099, 'Самара'), (499099, 'Samara'),
  (1486209, 'Екатеринбург'), (1486209, 'Yekaterinburg'),
  (2013348, 'Владивосток'), (2013348, 'Vladivostok'),
  (554234, 'Калининград'), (554234, 'Kaliningrad'),
  (2037013, 'Харбин'), (2037013, 'Harbin'),
  (2643743, 'Лондон'), (2643743, 'London');

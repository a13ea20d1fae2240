-- The reference database of the 2016 calendar (asset ru.elsatec.tsa2016lite.sqlite.zip).
-- Moments are Beijing time. Stems (nc) are 1-10 from Jia, branches (zv) 11-22 from Zi; the
-- hieroglyph ids follow the same numbers. Titles and descriptions are short placeholder texts.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE ba_zi_day_hour (_id INTEGER PRIMARY KEY, from_ts TEXT, value TEXT);
CREATE TABLE ba_zi_year_month (_id INTEGER PRIMARY KEY, from_ts TEXT, value TEXT);
CREATE TABLE stars_year (_id INTEGER PRIMARY KEY, from_ts TEXT, value TEXT);
CREATE TABLE stars_month (_id INTEGER PRIMARY KEY, from_ts TEXT, from_ts2 TEXT, value TEXT);
CREATE TABLE stars_day (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE stars_hour (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE hieroglyphs (_id INTEGER PRIMARY KEY, value TEXT, color TEXT);
CREATE TABLE zan_chu (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE zan_chu_elements (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE moon_days (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE moon_stays (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE misfortunes (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE chi (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE collisions (_id INTEGER PRIMARY KEY, type TEXT, value TEXT);
CREATE TABLE collisions_desc (_id INTEGER PRIMARY KEY, type TEXT, value TEXT);

-- Every BaZi hour of the two days a user can open before activation. Hour i (0-12) starts at
-- 00:00, 01:00, 03:00 ... 23:00; its stem follows from the day stem (Ren and Ding days both start
-- with Geng Zi).
CREATE TEMP TABLE days (d TEXT, nc INTEGER, zv INTEGER, moon INTEGER, zan_chu INTEGER,
                        plus TEXT, minus TEXT, misfortunes TEXT, stars2 TEXT);
INSERT INTO days VALUES
  ('2016-01-01', 9, 17, 22, 7, '[3,22]', '[1,2,4]', '[1]', '[1,4]'),
  ('2016-12-31', 4, 22, 3, 12, '[22,5,6]', '[7]', '[2]', '[2,5]');
WITH RECURSIVE hours(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM hours WHERE i < 12)
INSERT INTO ba_zi_day_hour (from_ts, value)
SELECT d || printf(' %02d:00:00', CASE WHEN i = 0 THEN 0 ELSE 2 * i - 1 END),
       json_object(
         'hour', json_object('top', json_object('nc', (6 + i) % 10 + 1),
                             'bottom', json_object('zv', 11 + i % 12),
                             'stars', json_object('hour_stars', json_array(1 + i % 6, 1 + (i + 2) % 6))),
         'day', json_object('top', json_object('nc', nc,
                                               'moon', json_object('day', moon),
                                               'zan_chu', json_object('zan_chu', zan_chu, 'plus', json(plus), 'minus', json(minus)),
                                               'misfortunes', json(misfortunes)),
                            'bottom', json_object('zv', zv),
                            'stars', json_object('stars2', json(stars2))))
FROM days, hours ORDER BY d, i;

-- Months start at the solar terms of stars_month; the year changes at the Start of Spring.
WITH m(from_ts, mnc, mzv, mchi, ync, yzv, ychi) AS (VALUES
  ('2015-12-07 11:53:00', 5, 11, '[1]', 2, 18, '[0]'),
  ('2016-01-06 05:08:00', 6, 12, '[2]', 2, 18, '[0]'),
  ('2016-02-04 17:46:00', 7, 13, '[1]', 3, 19, '[3]'),
  ('2016-03-05 11:44:00', 8, 14, '[2]', 3, 19, '[3]'),
  ('2016-04-04 16:28:00', 9, 15, '[1]', 3, 19, '[3]'),
  ('2016-05-05 09:42:00', 10, 16, '[2]', 3, 19, '[3]'),
  ('2016-06-05 13:49:00', 1, 17, '[1]', 3, 19, '[3]'),
  ('2016-07-07 00:03:00', 2, 18, '[2]', 3, 19, '[3]'),
  ('2016-08-07 09:53:00', 3, 19, '[1]', 3, 19, '[3]'),
  ('2016-09-07 12:51:00', 4, 20, '[2]', 3, 19, '[3]'),
  ('2016-10-08 04:33:00', 5, 21, '[1]', 3, 19, '[3]'),
  ('2016-11-07 07:48:00', 6, 22, '[2]', 3, 19, '[3]'),
  ('2016-12-07 00:41:00', 7, 11, '[4]', 3, 19, '[3]'))
INSERT INTO ba_zi_year_month (from_ts, value)
SELECT from_ts, json_object(
         'month', json_object('top', json_object('nc', mnc), 'bottom', json_object('zv', mzv), 'chi', json_object('chi', json(mchi))),
         'year', json_object('top', json_object('nc', ync), 'bottom', json_object('zv', yzv), 'chi', json_object('chi', json(ychi))))
FROM m;

INSERT INTO stars_year (from_ts, value) VALUES
  ('2015-02-04 11:58:00', '[2,5,8]'),
  ('2016-02-04 17:46:00', '[1,4,7]');

-- Each month with its two solar terms: the start of the month and its middle.
INSERT INTO stars_month (from_ts, from_ts2, value) VALUES
  ('2015-12-07 11:53:00', '2015-12-22 12:48:00', '[1,6]'),
  ('2016-01-06 05:08:00', '2016-01-20 22:27:00', '[9,5]'),
  ('2016-02-04 17:46:00', '2016-02-19 13:34:00', '[8,4]'),
  ('2016-03-05 11:44:00', '2016-03-20 12:30:00', '[7,3]'),
  ('2016-04-04 16:28:00', '2016-04-19 23:29:00', '[6,2]'),
  ('2016-05-05 09:42:00', '2016-05-20 22:36:00', '[5,1]'),
  ('2016-06-05 13:49:00', '2016-06-21 06:34:00', '[4,9]'),
  ('2016-07-07 00:03:00', '2016-07-22 17:30:00', '[3,8]'),
  ('2016-08-07 09:53:00', '2016-08-23 00:38:00', '[2,7]'),
  ('2016-09-07 12:51:00', '2016-09-22 22:21:00', '[1,6]'),
  ('2016-10-08 04:33:00', '2016-10-23 07:45:00', '[9,5]'),
  ('2016-11-07 07:48:00', '2016-11-22 05:22:00', '[8,4]'),
  ('2016-12-07 00:41:00', '2016-12-21 18:44:00', '[7,3]');

INSERT INTO stars_day (_id, value) VALUES
  (1, '{"title":"Небесная благодать","desc":"День подходит для начинаний и встреч.","effect":1}'),
  (2, '{"title":"Звезда мудрости","desc":"Хорошо учиться и подписывать договоры.","effect":1}'),
  (3, '{"title":"Небесный врач","desc":"Благоприятно для лечения.","effect":1}'),
  (4, '{"title":"Пустота","desc":"Дела, начатые сегодня, могут остаться без результата.","effect":-1}'),
  (5, '{"title":"Пять духов","desc":"Избегайте споров и поездок.","effect":-1}'),
  (6, '{"title":"Звезда перемен","desc":"Нейтральный день.","effect":0}');

INSERT INTO stars_hour (_id, value) VALUES
  (1, '{"title":"Золотой час","desc":"Удачное время для важных дел.","effect":1}'),
  (2, '{"title":"Небесный покровитель","desc":"Помощь приходит сама.","effect":1}'),
  (3, '{"title":"Счастливый час","desc":"Время для встреч и переговоров.","effect":1}'),
  (4, '{"title":"Белый тигр","desc":"Будьте осторожны в дороге.","effect":-1}'),
  (5, '{"title":"Небесная тюрьма","desc":"Не начинайте новых дел.","effect":-1}'),
  (6, '{"title":"Тёмный воин","desc":"Берегитесь обмана.","effect":0}');

WITH RECURSIVE g(id) AS (SELECT 1 UNION ALL SELECT id + 1 FROM g WHERE id < 22)
INSERT INTO hieroglyphs (_id, value, color)
SELECT id, '<b>' || substr('甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥', id, 1) || '</b>',
       CASE substr('WWFFEEMMAAAEWWEFFEMMEA', id, 1)
         WHEN 'W' THEN '#2E7D32' WHEN 'F' THEN '#C62828' WHEN 'E' THEN '#8B5A2B'
         WHEN 'M' THEN '#9E9E9E' ELSE '#1565C0' END
FROM g;

INSERT INTO zan_chu (_id, value) VALUES
  (1, '{"title":"Установление","desc":"День закладывать основы."}'),
  (2, '{"title":"Устранение","desc":"День избавляться от лишнего."}'),
  (3, '{"title":"Полнота","desc":"День собирать и накапливать."}'),
  (4, '{"title":"Равновесие","desc":"Обычный, ровный день."}'),
  (5, '{"title":"Стабильность","desc":"День закреплять достигнутое."}'),
  (6, '{"title":"Исполнение","desc":"День доводить дела до конца."}'),
  (7, '{"title":"Разрушение","desc":"Неблагоприятный день: ничего не начинайте."}'),
  (8, '{"title":"Опасность","desc":"День осторожности."}'),
  (9, '{"title":"Успех","desc":"Благоприятный день для любых начинаний."}'),
  (10, '{"title":"Сбор","desc":"День получать плоды."}'),
  (11, '{"title":"Открытие","desc":"День открывать новое."}'),
  (12, '{"title":"Закрытие","desc":"День завершать и отдыхать."}');

INSERT INTO zan_chu_elements (_id, value) VALUES
  (1, ' свадьба'), (2, ' переезд'), (3, ' уборка'), (4, ' поездка'),
  (5, ' ремонт'), (6, ' учёба'), (7, ' покупки'), (22, ' стрижка волос');

WITH RECURSIVE n(id) AS (SELECT 0 UNION ALL SELECT id + 1 FROM n WHERE id < 29)
INSERT INTO moon_days (_id, value)
SELECT id, 'Описание ' || (id + 1) || '-го лунного дня.' FROM n;

INSERT INTO moon_stays (_id, value) VALUES
  (1, '{"title":"Луна в Овне","stay":"Овен","direction":"восток"}'),
  (2, '{"title":"Луна в Тельце","stay":"Телец","direction":"юг"}'),
  (3, '{"title":"Луна в Близнецах","stay":"Близнецы","direction":"запад"}'),
  (4, '{"title":"Луна в Раке","stay":"Рак","direction":"север"}'),
  (5, '{"title":"Луна во Льве","stay":"Лев","direction":"восток"}'),
  (6, '{"title":"Луна в Деве","stay":"Дева","direction":"юг"}'),
  (7, '{"title":"Луна в Весах","stay":"Весы","direction":"запад"}'),
  (8, '{"title":"Луна в Скорпионе","stay":"Скорпион","direction":"север"}'),
  (9, '{"title":"Луна в Стрельце","stay":"Стрелец","direction":"восток"}'),
  (10, '{"title":"Луна в Козероге","stay":"Козерог","direction":"юг"}'),
  (11, '{"title":"Луна в Водолее","stay":"Водолей","direction":"запад"}'),
  (12, '{"title":"Луна в Рыбах","stay":"Рыбы","direction":"север"}');

INSERT INTO misfortunes (_id, value) VALUES
  (1, '{"title":"Три убийства","desc":"Не начинайте ремонт с юга."}'),
  (2, '{"title":"Разрушитель года","desc":"Избегайте крупных трат."}');

INSERT INTO chi (_id, value) VALUES
  (1, '{"title":"Ци Тянь Дэ","desc":"Благоприятная энергия месяца.","plus":"переговоры","minus":"ссоры"}'),
  (2, '{"title":"Ци Юэ Дэ","desc":"Поддержка начинаний.","plus":"покупки","minus":"займы"}'),
  (3, '{"title":"Ци Тай Суй","desc":"Энергия правителя года.","plus":"терпение","minus":"спешка"}'),
  (4, '{"title":"Ци Сань Ша","desc":"Напряжённая энергия.","plus":"отдых","minus":"ремонт"}');

-- Pillars (a,b) that clash directly with pillars (c,d) and (e,f), and branch pairs that clash.
INSERT INTO collisions (type, value) VALUES
  ('direct_collisions', '["9,17,3,11,5,11","4,22,8,16,10,16"]'),
  ('indirect_collisions', '["11,17","12,18","13,19","14,20","15,21","16,22"]');

INSERT INTO collisions_desc (type, value) VALUES
  ('hour_day', '{"title":"Столкновение часа и дня","desc":"Не назначайте важных дел на этот час."}'),
  ('day_month', '{"title":"Столкновение дня и месяца","desc":"День конфликтов: отложите решения."}'),
  ('day_year', '{"title":"Столкновение дня и года","desc":"День неудач для долгих планов."}');

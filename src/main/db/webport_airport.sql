-- Seed rows for the airport area: AirportFinder's continents, countries and states (airport_finder_en).
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Africa', 'South Africa', 'ZA', 'Gauteng', 60000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Asia', 'Japan', 'JP', NULL, 125000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Asia', 'Singapore', 'SG', NULL, 5600000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Asia', 'United Arab Emirates', 'AE', NULL, 9900000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Europe', 'France', 'FR', NULL, 67500000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Europe', 'Germany', 'DE', NULL, 83000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Europe', 'Netherlands', 'NL', NULL, 17500000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Europe', 'United Kingdom', 'GB', NULL, 67000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('North America', 'Canada', 'CA', 'Ontario', 38000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('North America', 'United States', 'US', 'California', 331000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('North America', 'United States', 'US', 'Illinois', 331000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('North America', 'United States', 'US', 'New York', 331000000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('Oceania', 'Australia', 'AU', 'New South Wales', 25700000);
INSERT INTO airport_finder_en (s_continent, s_country, s_countrycode, s_state, population) VALUES ('South America', 'Brazil', 'BR', 'Sao Paulo', 213000000);
-- AirportFinder reads airport_finder_<default_language_code>: each other language gets the same rows.
INSERT INTO airport_finder_de (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_fr (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_es (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_it (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_pt (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_sv (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_ru (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_ja (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_zh (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;
INSERT INTO airport_finder_ko (s_continent, s_country, s_countrycode, s_state, population) SELECT s_continent, s_country, s_countrycode, s_state, population FROM airport_finder_en;

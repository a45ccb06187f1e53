CREATE INDEX IF NOT EXISTS tm_items_s_code ON tm_items (s_code);
CREATE INDEX IF NOT EXISTS tm_items_s_type ON tm_items (s_type);
CREATE INDEX IF NOT EXISTS user_rewards_s_code ON user_rewards (s_code);
CREATE INDEX IF NOT EXISTS phone_na_s_type ON phone_na (s_type);
CREATE INDEX IF NOT EXISTS phone_eu_s_type ON phone_eu (s_type);
CREATE INDEX IF NOT EXISTS phone_wo_s_type ON phone_wo (s_type);
CREATE INDEX IF NOT EXISTS categories_countrycode ON categories (countrycode);
CREATE INDEX IF NOT EXISTS shopping_rank_cat_id ON shopping_rank (cat_id, s_site);
CREATE INDEX IF NOT EXISTS inapp_airports_airport_code ON inapp_airports (airport_code);
CREATE INDEX IF NOT EXISTS trips_flights_entry_date ON trips_flights (entry_date)

-- Seed rows for the US travel tools (ToolsGroup): BaggageFees, Pets, PetsHotels, Travelguides.
INSERT INTO baggage_fees (airline, firstbag, secondbag) VALUES ('Alaska Airlines', '$25', '$25');
INSERT INTO baggage_fees (airline, firstbag, secondbag) VALUES ('American Airlines', '$25', '$35');
INSERT INTO baggage_fees (airline, firstbag, secondbag) VALUES ('Delta Air Lines', '$25', '$35');
INSERT INTO baggage_fees (airline, firstbag, secondbag) VALUES ('JetBlue Airways', 'Free', '$40');
INSERT INTO baggage_fees (airline, firstbag, secondbag) VALUES ('Southwest Airlines', 'Free', 'Free');

INSERT INTO pets (name, cabin, checked, type) VALUES ('Alaska Airlines', '$100', '$100', 'airline');
INSERT INTO pets (name, cabin, checked, type) VALUES ('American Airlines', '$125', '$175', 'airline');
INSERT INTO pets (name, cabin, checked, type) VALUES ('JetBlue Airways', '$100', 'Not accepted', 'airline');
INSERT INTO pets (name, cabin, checked, type) VALUES ('Southwest Airlines', '$95', 'Not accepted', 'airline');

INSERT INTO hotel_pets (hotel_name, pet_friendly, phone) VALUES ('Kimpton Hotels', 'All pets, no fee', 8005463266);
INSERT INTO hotel_pets (hotel_name, pet_friendly, phone) VALUES ('La Quinta Inns', 'Up to 2 pets', 8007535151);
INSERT INTO hotel_pets (hotel_name, pet_friendly, phone) VALUES ('Motel 6', 'One pet per room', 8004663557);

INSERT INTO more_travel_us (title, url, type) VALUES ('Lonely Planet', 'http://www.lonelyplanet.com/', 'guide');
INSERT INTO more_travel_us (title, url, type) VALUES ('Wikitravel', 'http://wikitravel.org/en/Main_Page', 'guide');
INSERT INTO more_travel_us (title, url, type) VALUES ('Fodor''s Travel', 'http://www.fodors.com/', 'guide');

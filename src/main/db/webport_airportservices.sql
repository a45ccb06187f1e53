-- Seed rows for the airport services area: ToolsList reads more_travel_<country> rows of type 'tool'.
INSERT INTO more_travel_de (title, url, type) VALUES ('Wetter', 'http://www.wetter.example/', 'tool');
INSERT INTO more_travel_de (title, url, type) VALUES ('Währungsrechner', 'http://www.waehrung.example/', 'tool');
INSERT INTO more_travel_de (title, url, type) VALUES ('Lufthansa', 'http://www.lufthansa.example/', 'fl');
INSERT INTO more_travel_uk (title, url, type) VALUES ('Weather', 'http://www.weather.example/uk', 'tool');
INSERT INTO more_travel_uk (title, url, type) VALUES ('Currency converter', 'http://www.currency.example/', 'tool');
INSERT INTO more_travel_uk (title, url, type) VALUES ('Trains', 'http://www.trains.example/uk', 'tool');
INSERT INTO more_travel_uk (title, url, type) VALUES ('British Airways', 'http://www.ba.example/', 'fl');

-- Shopping seed rows: categories for the world region (country_of_res default "wo") and local site
-- points.
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) VALUES
	(1, 'All', 'wo', 'shop_all', 1),
	(2, 'Clothing', 'wo', 'shop_clothing', 2),
	(3, 'Electronics', 'wo', 'shop_electronics', 3),
	(4, 'Home', 'wo', 'shop_home', 4),
	(5, 'Shoes', 'wo', 'shop_shoes', 5);

INSERT INTO shopping_rank (points, cat_id, s_site) VALUES
	(25, 1, 'homenest'),
	(3, 3, 'gadgetlane');

-- Shopping reads the categories of the country of residence (lower-cased): each country setup can
-- choose (setup.xml country_code) that has none gets the world's.
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'gb', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'au', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'in', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'de', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'fr', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'es', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'it', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'br', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'se', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'ru', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'jp', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'cn', icon, displayorder FROM categories WHERE countrycode = 'wo';
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) SELECT cat_id, title, 'kr', icon, displayorder FROM categories WHERE countrycode = 'wo';

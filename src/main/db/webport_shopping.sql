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
